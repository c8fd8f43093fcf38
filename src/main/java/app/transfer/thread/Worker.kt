/*
 * Runs per peer as a thread that takes tasks from its queue. For each object still in state 0, it
 * opens a new connection, sends a 1004 pull and writes the returned bytes to a new file. The
 * socket and the object in flight are published so that TaskStateNotifier can cancel by closing
 * the socket. Each object ends either stored through transferObjectDao or with its partial file
 * deleted, and finishAction runs for it in both cases.
 */
package app.transfer.thread

import app.report.ActionReporter
import app.transfer.FileTransferManager
import app.transfer.net.connection.Connection
import app.transfer.profile.UserProfile
import app.transfer.receive.FileReceiveException
import app.transfer.receive.TaskStateNotifier
import app.transfer.receive.run6
import app.transfer.udp.AppConstants
import app.util.AppHelper
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.protocol.TransferTaskItem
import app.util.GsonUtils
import filetransfer.core.TransferRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.net.InetAddress
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue

/**
 * Pulls, one by one, the running objects of the tasks a peer sends to this device (message 1004)
 * and stores them under the save path.
 */
class Worker(private val userProfile: UserProfile) : CommandReceiveThread() {
    /**
     * Filled by TaskStateNotifier. take() blocks the thread while the queue is empty.
     */
    val tasks = LinkedBlockingQueue<TransferTaskItem>()
    @Volatile
    var socket: Socket? = null
    @Volatile
    var current: TransferObject? = null

    override fun run() {
        try {
            while (true) {
                val task = tasks.take()
                // Objects whose state is not 0 when their turn comes are skipped.
                task.itemList.flatten().forEach { if (it.state == 0) receive(it) }
            }
        } catch (e: InterruptedException) {
        }
    }

    private fun receive(obj: TransferObject) {
        val dir = File(AppHelper.getSavePath())
        dir.mkdirs()
        // Keeps only the last segment of the sender's name, for both / and \ separators.
        val name = obj.displayName.substringAfterLast('/').substringAfterLast('\\')
        var target = File(dir, name)
        var copy = 1
        while (target.exists()) {
            // Adds a counter before the last extension until the name is free: a.txt becomes a
            // (1).txt, then a (2).txt, and x.tar.gz becomes x.tar (1).gz.
            target = File(dir, name.replaceFirst(Regex("(\\.[^.]*)?$"), " (${copy++})$0"))
        }
        obj.toPath = target.path
        obj.currentSize = 0
        current = obj
        try {
            // The whole file size is checked before connecting. On a shortage, run6 is posted to
            // the main thread and the object fails.
            if (dir.usableSpace < obj.fileSize) {
                GlobalScope.launch(Dispatchers.Main) { run6() }
                throw FileReceiveException()
            }
            Connection(InetAddress.getByAddress(userProfile.getAddress()), AppConstants.peerPort(userProfile)).use { connection ->
                socket = connection.socket
                ActionReporter.sendFileReceiveTcpConnect(obj.state, 0)
                // The peer's Channel looks the object up by its sids, source path and timestamp.
                connection.send(1004, FileTransferManager.userProfileViewModel.fromSid, GsonUtils.toJson(obj).toByteArray())
                // Any reply other than 200 fails the object; the peer sends 404 after waiting 5
                // seconds.
                if (connection.input.readInt() != 200) throw FileReceiveException()
                val size = connection.input.readLong()
                val buffer = ByteArray(65536)
                var reported = 0L
                FileOutputStream(target).use { file ->
                    while (obj.currentSize < size && obj.state == 0) {
                        // Reads at most the bytes still owed, so nothing after size is consumed.
                        val read = connection.input.read(buffer, 0, minOf(buffer.size.toLong(), size - obj.currentSize).toInt())
                        // End of stream before size bytes have arrived means the peer stopped
                        // early.
                        if (read < 0) throw FileReceiveException()
                        file.write(buffer, 0, read)
                        obj.currentSize += read
                        if (System.currentTimeMillis() - reported > 200) {
                            reported = System.currentTimeMillis()
                            TransferRegistry.progressAction(obj, read, obj.currentSize, true)
                        }
                    }
                }
            }
            // A state changed during the loop, which also stops the loop, is left as it is.
            if (obj.state == 0) obj.state = 2
        } catch (e: Exception) {
            AppHelper.logVerbose(FileTransferManager.TAG, "receive ${obj.displayName} fails: $e")
            ActionReporter.sendFileReceiveException(e.toString(), 0)
            // Only an object still in state 0 is marked as an error; one whose state was already
            // changed keeps that state.
            if (obj.state == 0) FileTransferManager.sendProfileViewModel.markReceiveTaskError(obj)
        } finally {
            // Cleared so that a later cancel cannot close this socket or match an object that is
            // already done.
            socket = null
            current = null
        }
        // Any object that did not finish loses its partial file.
        if (obj.state == 2) FileTransferManager.transferObjectDao.insert(obj) else target.delete()
        ActionReporter.sendFileReceiveState(obj.state, 0)
        TaskStateNotifier.finishAction(obj)
    }

    override fun close() {
        // The interrupt only ends a waiting take(); closing the socket is what stops a receive in
        // progress.
        interrupt()
        socket?.close()
    }
}
