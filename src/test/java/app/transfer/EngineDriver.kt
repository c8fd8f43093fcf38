package app.transfer

import app.common.CommonEnv
import app.transfer.profile.UserProfileViewItem
import app.transfer.udp.AppConstants
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.protocol.TransferTaskItem
import kotlinx.coroutines.runBlocking
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.function.BiFunction

/**
 * Drives one protocol engine for FileTransferManagerTest. The test loads a copy of the app's
 * classes per engine, each in its own class loader, and speaks to it in JDK types only.
 */
class EngineDriver : BiFunction<String, Any?, Any?> {
    private val userProfileViewModel = UserProfileViewModel()

    init {
        // What the Application does at start, for this copy of the classes.
        CommonEnv.init(RuntimeEnvironment.getApplication())
    }
    private val sendProfileViewModel get() = FileTransferManager.sendProfileViewModel
    private val tasks get() = sendProfileViewModel.transferTaskLiveData.value!!.filterIsInstance<TransferTaskItem>()

    override fun apply(op: String, arg: Any?): Any? {
        val peer = userProfileViewModel.userProfiles.firstOrNull()
        return when (op) {
            // arg: own port, the peer's port, own sid, whether this engine sends
            "start" -> {
                val (port, peerPort, sid, sender) = arg as List<*>
                AppConstants.port = port as Int
                AppConstants.peerPort = peerPort as Int
                AppConstants.loopback = true
                userProfileViewModel.fromSid = sid as String
                userProfileViewModel.fromDid = "did-$sid"
                userProfileViewModel.username = "user-$sid"
                userProfileViewModel.sender = sender as Boolean
                runBlocking {
                    FileTransferManager.startProtocol(userProfileViewModel, sender) {
                        FileTransferManager.discoverUser(if (sender) "127.0.0.1" else "", sender)
                    }
                }
            }
            "peer" -> peer?.let { listOf(it.sessionId, it.isReady, it.isWifiConnect) }
            // arg: the paths of the files the user picks
            "send" -> SenderFileSelectedViewModel().run {
                (arg as List<*>).forEach { selectFile(MediaFile(it as String), "test") }
                sendFiles(peer!!)
            }
            // arg: per file its path, type and size
            "offer" -> FileTransferManager.startSendFiles(peer!!, (arg as List<*>).map {
                val (path, type, size) = it as List<*>
                TransferFile(path as String, File(path).name, type as Int, size as Long, null)
            })
            "objects" -> tasks.flatMap { it.itemList.flatten() }
                .map { listOf(it.displayName, it.state, it.currentSize, it.toPath, it.type) }
            "totals" -> sendProfileViewModel.sendProfileLiveData.value!![peer!!.sessionId]
                ?.let { listOf(it.count, it.finishedCount, it.totalSize, it.currentSize) }
            "cancel" -> FileTransferManager.cancelTransferTask(tasks[0], true)
            "resend" -> FileTransferManager.resendTransferObject(tasks[0].itemList.flatten()[0], true)
            "notices" -> sendProfileViewModel.transferTaskLiveData.value!!.count { it is UserProfileViewItem }
            "stop" -> FileTransferManager.stopProtocol("test")
            "started" -> FileTransferManager.isProtocolStarted
            else -> throw IllegalArgumentException(op)
        }
    }
}
