package app.transfer

import android.media.MediaScannerConnection
import com.elvino.transfer.protocol.TransferObject
import app.common.FileTypeChecker as FileNameUtils
import app.util.AppHelper
import app.util.ResourceUtils

class TransferFinishAction constructor(private val kind: Int) : (TransferObject
)-> Unit {

    override fun invoke(obj: TransferObject) {
        // Kind 1 also hands the received file to the media scanner.
        if (kind == 1) {
            // Scans only when this device (the session's own sid) received the file and state is
            // 2; otherwise nothing is scanned.
            if (obj.toSid == FileTransferManager.userProfileViewModel.fromSid && obj.state == 2) {
                val fileDest = obj.toPath
                if (fileDest != null) {
                    val mime = FileNameUtils.getMimeType(fileDest)
                    // The MIME type comes from the destination name, and the null callback means
                    // completion is not observed.
                    MediaScannerConnection.scanFile(
                        ResourceUtils.context,
                        arrayOf(fileDest), arrayOf(mime), null
                    )
                }
            }
        }
        // Runs for both kinds, after any scan request.
        FileTransferManager.sendProfileViewModel.transferFinish(obj)
    }

    companion object {
        val FINISH_PLAIN = TransferFinishAction(0);
        val FINISH_MEDIA = TransferFinishAction(1);
    }
}
