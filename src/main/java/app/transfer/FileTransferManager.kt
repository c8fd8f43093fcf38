/*
 * Coordinates one transfer session as a process-wide singleton. startProtocol tests the network,
 * resets both view models, wires the progress and finish actions into TransferRegistry and
 * TaskStateNotifier, and starts the UDP receiver thread; stopProtocol tears this down later on a
 * background coroutine. Between those calls, local requests to send, cancel, resend or disconnect
 * become numbered messages through MessageSender, and incoming requests arrive through the handle
 * methods, which update sendProfileViewModel and userProfileViewModel. Peers are looked up by sid
 * or address in whichever userProfileViewModel startProtocol last installed, and
 * ProgressUpdateAction and TransferFinishAction write into the same shared sendProfileViewModel.
 */
package app.transfer

import app.report.ActionReporter
import app.transfer.profile.UserProfile
import app.transfer.receive.MessageSender
import app.transfer.receive.TaskStateNotifier
import com.elvino.transfer.protocol.timing.ProtocolTimer
import app.transfer.udp.AppConstants
import app.transfer.udp.NetworkTester
import app.transfer.udp.UdpReceiver
import com.elvino.transfer.protocol.udp.model.CancelTaskParams
import com.elvino.transfer.protocol.udp.model.ResendTaskParams
import app.util.Analytics
import app.util.AppHelper
import app.util.ResourceUtils
import com.dorverel.share.transfer.R
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.protocol.TransferTaskItem
import app.util.GsonUtils
import app.db.TransferDaoHolder
import filetransfer.core.TransferRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean
import norrator.hello.filetransfer.protocol.SendProfileViewModel
import norrator.hello.filetransfer.protocol.UserProfileViewModel

object FileTransferManager {

    val sendProfileViewModel = SendProfileViewModel()

    val TAG: String = FileTransferManager::class.java.simpleName
    /**
     * Set true only at the end of a successful startProtocol and set false only inside the Main
     * block of stopProtocol, so it stays true for about one second after stopProtocol is called.
     */
    var isProtocolStarted = false
    /**
     * Covers the window before isProtocolStarted turns true: compareAndSet lets only one
     * concurrent caller through, and every exit path of startProtocol taken after that clears it
     * again.
     */
    private val isProtocolStarting = AtomicBoolean(false)
    val transferObjectDao = TransferDaoHolder.transferObjectDao
    /**
     * Keeps notifyUserExit from sending the exit analytics event more than once per session;
     * startProtocol clears it on each successful start.
     */
    var isUserExitReported = false
    /**
     * Taken from startProtocol's isSender argument, while the network test reads isSender from the
     * passed view model instead.
     */
    var isSenderRole = false;

    fun refresh() {
        sendProfileViewModel.freshUI()
    }

    /**
     * Clears the data held by both current view models, but leaves the protocol flags and the UDP
     * thread untouched.
     */
    fun reset() {
        sendProfileViewModel.clearData()
        userProfileViewModel.reset()
    }

    // Returns 0 when started, 1 when the check on the IO dispatcher fails, 2 when already running
    // or starting.
    suspend fun startProtocol(
        userProfileViewModel: UserProfileViewModel,
        isSender: Boolean,
        finishFun : () -> (Any)
    ): Int {
        AppHelper.logVerbose(TAG, "startProtocol isProtocolStart = " + isProtocolStarted)
        // Returns 2 both when a session is running and when another caller has already won
        // compareAndSet; in that second case the flag is left for the winning caller to clear.
        if (isProtocolStarted || !isProtocolStarting.compareAndSet(false, true)) {
            return 2
        }
        // NetworkTester runs on the IO dispatcher; its Boolean result decides whether the session
        // starts.
        val connected = try {
            withContext(Dispatchers.IO) {
                NetworkTester(userProfileViewModel.isSender).testNetwork()
            }
        } catch (e: Throwable) {
            // Clears the starting flag before rethrowing, so a failed test (including coroutine
            // cancellation) does not make every later call return 2.
            isProtocolStarting.set(false)
            throw e
        }
        if (!connected) {
            isProtocolStarting.set(false)
            return 1;
        }
        isSenderRole = isSender;
        isUserExitReported = false;
        // Resets the previous session's models; the caller's profile model replaces the old one
        // only afterwards, so the old instance is the one being cleared.
        sendProfileViewModel.reset()
        this@FileTransferManager.userProfileViewModel.reset()
        // isProtocolStarted is set before the starting flag is cleared, so no second caller can
        // see both flags false in between.
        isProtocolStarted = true
        isProtocolStarting.set(false)
        this@FileTransferManager.userProfileViewModel = userProfileViewModel
        // TransferRegistry gets the same instance, so its peer lookups and this object's always
        // agree.
        TransferRegistry.userProfile = this@FileTransferManager.userProfileViewModel
        // TransferRegistry uses the plain progress and finish actions, while TaskStateNotifier
        // uses the media kind, whose finish step also passes received files to the media scanner.
        TransferRegistry.progressAction = ProgressUpdateAction.PROGRESS_PLAIN;
        TransferRegistry.finishAction = TransferFinishAction.FINISH_PLAIN;
        TaskStateNotifier.finishAction = TransferFinishAction.FINISH_MEDIA;
        AppConstants.start(
            this@FileTransferManager.userProfileViewModel,
            sendProfileViewModel
        )
        // Drops messages still queued from an earlier session before the new receiver thread
        // starts.
        MessageSender.pendingMessages.clear();
        AppHelper.logVerbose("TTC", "NIOSeletorWapper.start");
        // A new thread is built on each start around the same UdpReceiver runnable.
        AppConstants.udpThread = Thread(UdpReceiver)
        AppConstants.udpThread.start()
        TransferRegistry.initialize();
        // finishFun runs in the caller's coroutine context after the receiver thread and registry
        // are up; its return value is ignored.
        finishFun()
        AppHelper.logVerbose("TTC", "nioEnd")
        return 0;
    }

    /**
     * Replaced on every successful startProtocol; the initial instance lets reset and lookups run
     * before the first start.
     */
    var userProfileViewModel = UserProfileViewModel()


    /**
     * Cancels single objects rather than a whole task: the message carries timestamp 0 plus the
     * list, which handleCancelTask treats as "skip the task lookup, cancel these objects".
     */
    fun cancelTransferObjects(
        transferObjectList: MutableList<TransferObject>,
        notifyRemote: Boolean
    ) {
        val cancelTaskItem =
            CancelTaskParams(0, transferObjectList)
        // Only the first object's fromSid and toSid decide who is messaged, and a sid that
        // getBySid cannot resolve is skipped without error.
        if (notifyRemote && transferObjectList.isNotEmpty()) {
            userProfileViewModel.getBySid(transferObjectList[0].fromSid)?.let {
                MessageSender.sendMessage(
                    it,
                    1002,
                    GsonUtils.toJson(cancelTaskItem),
                    null
                )
            }
            userProfileViewModel.getBySid(
                transferObjectList[0].toSid
            )?.let {
                MessageSender.sendMessage(
                    it,
                    1002,
                    GsonUtils.toJson(cancelTaskItem),
                    null
                )
            }
        }
        // Local cancellation always runs; handleCancelTask passes notifyRemote false, so an
        // incoming cancel is not sent back out.
        sendProfileViewModel.cancelTaskByTransferObjects(transferObjectList)
        TaskStateNotifier.cancelTransferObjects(transferObjectList, userProfileViewModel)
    }

    /**
     * Returns true when this device is the receiver (toSid equals its own fromSid), even if the
     * notification was skipped; otherwise it returns true only if the sender's profile is still
     * known.
     */
    fun resendTransferObject(
        transferObject: TransferObject,
        notifyRemote: Boolean
    ): Boolean {
        val resendTaskItem =
            ResendTaskParams(transferObject)
        if (notifyRemote) {
            userProfileViewModel.getBySid(
                resendTaskItem.transferObject.fromSid
            )?.let {
                MessageSender.sendMessage(
                    it,
                    1003,
                    GsonUtils.toJson(resendTaskItem),
                    null
                )
            }
            userProfileViewModel.getBySid(
                resendTaskItem.transferObject.toSid
            )?.let {
                MessageSender.sendMessage(
                    it,
                    1003,
                    GsonUtils.toJson(resendTaskItem),
                    null
                )
            }
        }
        val reSendModel = sendProfileViewModel.resendTransferObject(transferObject)
        // Example: with toSid equal to the local sid and both the profile and the re-send model
        // present, TaskStateNotifier is told about the new model and true is returned.
        return if (transferObject.toSid == userProfileViewModel.fromSid) {
            val userProfile =
                userProfileViewModel.getBySid(transferObject.fromSid)
            if (userProfile != null && reSendModel != null) {
                TaskStateNotifier.notifyTransferTask(userProfile, reSendModel)
            }
            true
        } else {
            userProfileViewModel.getBySid(transferObject.fromSid) != null
        }
    }

    /**
     * Cancels a whole task, keyed by its timestamp with a null list; it uses the same message code
     * 1002 as object cancels, so the two differ only by timestamp and list.
     */
    fun cancelTransferTask(
        transferTaskItem: TransferTaskItem,
        notifyRemote: Boolean
    ) {
        val cancelTaskItem =
            CancelTaskParams(transferTaskItem.timestamp, null)
        if (notifyRemote) {
            userProfileViewModel.getBySid(
                transferTaskItem.fromSid
            )?.let {
                MessageSender.sendMessage(
                    it,
                    1002,
                    GsonUtils.toJson(cancelTaskItem),
                    null
                )
            }
            userProfileViewModel.getBySid(
                transferTaskItem.toSid
            )?.let {
                MessageSender.sendMessage(
                    it,
                    1002,
                    GsonUtils.toJson(cancelTaskItem),
                    null
                )
            }
        }
        sendProfileViewModel.cancelTaskByTimestamp(transferTaskItem.timestamp)
        TaskStateNotifier.cancelTransferTask(transferTaskItem, userProfileViewModel)
    }

    /**
     * Runs on GlobalScope so it outlives the caller: it cancels AppConstants.job, sends exit
     * messages to peers, waits one second, then performs the tear-down on the Main dispatcher.
     */
    fun stopProtocol(where: String) {
        GlobalScope.launch(Dispatchers.IO) {
            AppConstants.job?.cancel()
            notifyUserExit(false);
            delay(1000);
            launch(Dispatchers.Main) {
                var map = hashMapOf<String, String?>()
                map.put("c1", where);
                map.put("c2", AppConstants.reportInfo);
                // ext1 is the number of milliseconds since ProtocolTimer.startTimeMillis, sent as
                // a decimal string.
                map.put("ext1", (System.currentTimeMillis() - ProtocolTimer.startTimeMillis)
                    .toString())
                map.put("orderid", AppConstants.orderId);
                map.put("source_path", AppConstants.sourcePath.toString());
              Analytics.report(
                            "action_stop_protocol", map)
                // The started flag is cleared first; after it MessageSender stops, both models are
                // reset or their timer cancelled, NIO stops and the registry is cleared.
                isProtocolStarted = false;
                MessageSender.stop()
                userProfileViewModel.reset()
                sendProfileViewModel.cancelTimer()
                AppHelper.logVerbose(TAG, "NIOSeletorWapper stop in stop protocal");
                AppConstants.stopNio();
                TransferRegistry.clear()
            }
        }
    }

    /**
     * Makes userProfile the peer shown on the transfer page, and re-posts the three LiveData so
     * that observers pick it up.
     */
    fun onUserSwitched(userProfile: UserProfile) {
        userProfileViewModel.currentUserProfile = userProfile
        userProfileViewModel.userProfileLiveData.postValue(userProfileViewModel.userProfileLiveData.value)
        sendProfileViewModel.transferTaskLiveData.postValue(sendProfileViewModel.transferTaskLiveData.value)
        sendProfileViewModel.sendProfileLiveData.postValue(sendProfileViewModel.sendProfileLiveData.value)
    }

    /**
     * The discoverUDP flag is logged under the label isSender and passed unchanged to
     * AppConstants.startDiscovery.
     */
    fun discoverUser(serverIp : String, discoverUDP: Boolean) {
        AppHelper.logVerbose(FileTransferManager.TAG, "discoverUser isSender = " + discoverUDP);
        AppConstants.startDiscovery(serverIp,discoverUDP);
    }

    /**
     * Keeps the peer's profile but marks its tasks cancelled and the peer offline;
     * handleDisconnectTask instead cancels by sid and leaves the online state alone.
     */
    fun disconnectByRemote(where: String, userProfile: UserProfile) {
        sendProfileViewModel.addExitNoticeMessage(
            userProfile,
            ResourceUtils.getString(R.string.text_your_friend_disconnect)
        )
        sendProfileViewModel.markTaskCancel(userProfile)
        userProfileViewModel.setOffline(userProfile)
        AppHelper.logVerbose(
            FileTransferManager.TAG,
            "disconnectByRemote by $where"
        )
    }

    /**
     * socketAddress identifies the sender; a request from an unknown address is reported through
     * ActionReporter and otherwise dropped, and a body that Gson parses to null throws at the !!.
     */
    fun handleReceiveSendFileRequest(socketAddress: ByteArray, byteArray: ByteArray) {
        AppHelper.logVerbose(TAG, "handleReceiveSendFileRequest start = " + String(byteArray))
        val transferTaskItem = GsonUtils.fromJson(
            String(byteArray),
            TransferTaskItem::class.java
        )!!

        AppHelper.logVerbose(TAG, "handleReceiveSendFileRequest middle")
        val userInfo = userProfileViewModel.getByAddress(socketAddress)
        if (userInfo == null) ActionReporter.sendTaskReceiveException(transferTaskItem.timestamp.toString(), "no profile for the sender's address")
        if (userInfo != null) {
            transferTaskItem.userProfile = userInfo
            // TaskStateNotifier sees the item before isSender is cleared and its view items are
            // built.
            TaskStateNotifier.notifyTransferTask(userInfo, transferTaskItem)
            transferTaskItem.isSender = false
            transferTaskItem.genViewItems(userInfo)
            sendProfileViewModel.addTransferTaskItem(transferTaskItem)
            userProfileViewModel.incUnread(userInfo)
        }
        AppHelper.logVerbose(TAG, "handleReceiveSendFileRequest end")
    }

    /**
     * Applies both parts when present: a non-zero timestamp cancels the matching local task, and a
     * non-empty cancelList cancels those objects. For example, timestamp 0 with two objects
     * cancels only the two objects, and nothing is sent to peers in either case.
     */
    fun handleCancelTask(cancelTaskParams: CancelTaskParams) {
        if (cancelTaskParams.timestamp != 0L) {
            val sendTaskItem =
                sendProfileViewModel.getTaskByTimestamp(cancelTaskParams.timestamp)
            if (sendTaskItem != null) {
                cancelTransferTask(sendTaskItem, false)
            }
        }
        if (cancelTaskParams.cancelList != null && cancelTaskParams.cancelList!!.isNotEmpty()) {
            cancelTransferObjects(cancelTaskParams.cancelList!!, false)
        }
    }


    fun handleDisconnectTask(userProfile: UserProfile) {
        AppHelper.logVerbose(
            FileTransferManager.TAG,
            "receive disconnect task, sid = " + userProfile.sessionId
        )
        sendProfileViewModel.addExitNoticeMessage(
            userProfile,
            ResourceUtils.getString(R.string.text_your_friend_disconnect)
        )
        sendProfileViewModel.cancelTaskBySid(userProfile)
    }

    /**
     * Builds one task in which the task timestamp and every object share a single sendTime, sums
     * the file sizes into totalSize, and sends it to the peer as message 1001 with
     * SendFilesCallback handling the reply.
     */
    fun startSendFiles(userProfile: UserProfile, transferFileList: List<TransferFile>) {
        val sendTime = System.currentTimeMillis()
        val transferObjects = transferFileList.map {
            TransferObject(
                userProfileViewModel.fromSid,
                userProfileViewModel.fromDid, userProfile.sessionId, userProfile.deviceId,
                it.filepath, null, it.displayName, it.type, it.filesize,
                0, 0, sendTime, it.objectJson,
                0, null
            )
        }.sortedWith(Comparator { o1, o2 -> compareValues(o1.type, o2.type) })
        val transferTaskItem =
            TransferTaskItem(userProfile)
        transferTaskItem.isSender = true
        transferTaskItem.fromSid = userProfileViewModel.fromSid
        transferTaskItem.fromDid = userProfileViewModel.fromDid
        transferTaskItem.toSid = userProfile.sessionId
        transferTaskItem.toDid = userProfile.deviceId
        transferTaskItem.timestamp = sendTime
        // The peer's unread count is raised for outgoing tasks too, before the message is sent.
        userProfileViewModel.incUnread(userProfile)
        for (transferObject in transferObjects) {
            transferTaskItem.totalSize += transferObject.fileSize
            // Objects are grouped by type; every other type goes into the last group.
            when (transferObject.type) {
                0 -> transferTaskItem.itemList[0].add(
                    transferObject
                )
                1 -> transferTaskItem.itemList[1].add(
                    transferObject
                )
                2 -> transferTaskItem.itemList[2].add(transferObject)
                3 -> transferTaskItem.itemList[3].add(transferObject)
                else -> transferTaskItem.itemList[4].add(transferObject)
            }
        }
        transferTaskItem.genViewItems(userProfile)

        AppHelper.logVerbose(TAG, "startSendFiles start " + transferTaskItem.fromSid)
        val jsonContent = GsonUtils.toJson(transferTaskItem)
        MessageSender.sendMessage(
            userProfile,
            1001, jsonContent, SendFilesCallback(transferTaskItem)

        )
    }

    /**
     * c1 is "0" when the user exited and "1" otherwise, and stopProtocol passes false. The report
     * goes out once per session, but every call sends message 1005 to each known peer again and
     * cancels that peer's tasks when the send finishes, whatever code it returns.
     */
    fun notifyUserExit(ifUserExit : Boolean) {
        if(!isUserExitReported) {
            var map = mutableMapOf<String, String>()
            map.put("c1", if(ifUserExit) "0" else "1")
            map.put("orderid", AppConstants.orderId)
            map.put("source_path", AppConstants.sourcePath.toString())
          Analytics.report(
                            "transfer_user_exit", map)
        }
        isUserExitReported = true;
        userProfileViewModel.userProfiles?.forEach { remoteUser ->
            MessageSender.sendMessage(
                remoteUser,
                1005,
                "disconnect",
                object : MessageSender.SendActionCallback {
                    override fun onActionFinish(code: Int, data: ByteArray?) {
                        sendProfileViewModel.cancelTaskBySid(remoteUser)
                    }
                })
        }
    }
}
