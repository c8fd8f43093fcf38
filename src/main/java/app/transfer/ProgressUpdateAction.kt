/*
 * Fits the callback type that TransferRegistry's progressAction holds, forwarding each progress
 * call unchanged to FileTransferManager.sendProfileViewModel, so updates reach whichever session's
 * model is current.
 */
package app.transfer

import com.elvino.transfer.protocol.TransferObject

class ProgressUpdateAction(private val
kind: Int
) : (TransferObject, Int, Long, Boolean)->Unit {

    override fun invoke( transferObject: TransferObject, action: Int, progress: Long, success: Boolean ) {
        FileTransferManager.sendProfileViewModel
            .updateTransferObjectProgress(transferObject,
                action, progress, success)
    }

    companion object {
        /**
         * startProtocol installs this instance in TransferRegistry.
         */
        val PROGRESS_PLAIN = ProgressUpdateAction(0);
        val PROGRESS_MEDIA = ProgressUpdateAction(1);
    }
}
