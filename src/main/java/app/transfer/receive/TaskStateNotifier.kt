/*
 * Routes tasks addressed to this device to one receiving Worker per peer, and stops receives on
 * cancel. A worker is created when needed, registered with TransferRegistry and fed through its
 * task queue. Cancelling leaves queued objects alone; it only closes the socket of an object that
 * is being received right now.
 */
package app.transfer.receive

import app.transfer.FileTransferManager
import app.transfer.profile.UserProfile
import app.transfer.thread.Worker
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.protocol.TransferTaskItem
import filetransfer.core.TransferRegistry
import norrator.hello.filetransfer.protocol.UserProfileViewModel

/**
 * The receiving side of tasks: hands each task a peer sends to this device to that peer's
 * worker, and stops the object being received when it is cancelled. finishAction runs for every
 * object the worker ends.
 */
object TaskStateNotifier {
    /**
     * Must be assigned before any Worker finishes an object, or reading it throws.
     */
    lateinit var finishAction: (TransferObject) -> Unit

    fun notifyTransferTask(userProfile: UserProfile, transferTaskItem: TransferTaskItem) {
        if (transferTaskItem.toSid != FileTransferManager.userProfileViewModel.fromSid) {
            return
        }
        // Locking the profile keeps two tasks that arrive together from starting two workers for
        // one peer. A worker that has ended is replaced.
        synchronized(userProfile) {
            var worker = userProfile.worker
            if (worker == null || !worker.isAlive) {
                worker = Worker(userProfile)
                userProfile.worker = worker
                TransferRegistry.register(worker)
                worker.start()
            }
            worker.tasks.add(transferTaskItem)
        }
    }

    fun cancelTransferObjects(
        transferObjectList: List<TransferObject>,
        userProfileViewModel: UserProfileViewModel
    ) {
        stopCurrent(userProfileViewModel) { current ->
            transferObjectList.any {
                // An object matches only when both its task timestamp and its source path are
                // equal.
                it.timestamp == current.timestamp && it.fromPath == current.fromPath
            }
        }
    }

    fun cancelTransferTask(
        transferTaskItem: TransferTaskItem,
        userProfileViewModel: UserProfileViewModel
    ) {
        // A whole task matches by its timestamp alone.
        stopCurrent(userProfileViewModel) { it.timestamp == transferTaskItem.timestamp }
    }

    private fun stopCurrent(
        userProfileViewModel: UserProfileViewModel,
        cancelled: (TransferObject) -> Boolean
    ) {
        userProfileViewModel.userProfiles.forEach { profile ->
            val worker = profile.worker ?: return@forEach
            val current = worker.current
            if (current != null && cancelled(current)) {
                // Closing the socket makes the worker's blocked read throw, which ends that
                // object. The worker then moves on to its next object.
                worker.socket?.close()
            }
        }
    }
}
