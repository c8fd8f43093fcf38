/*
 * Handles the response to a send-files request. Only HTTP 200 adds the task to
 * FileTransferManager.sendProfileViewModel; any other code is only logged, and the body is never
 * read.
 */
package app.transfer

import app.transfer.receive.MessageSender
import app.util.AppHelper
import com.elvino.transfer.protocol.TransferTaskItem

class SendFilesCallback(val taskItem:TransferTaskItem):MessageSender.ResponseCallback{
    override fun onResponse(httpCode: Int, bs: ByteArray?) {
        AppHelper.logInfo(FileTransferManager.TAG, "sendSendFiles end")
        if (httpCode == 200) {
            FileTransferManager.sendProfileViewModel.addTransferTaskItem(taskItem)
        }
    }
}
