/*
 * Main title row for a transfer task, carrying the profile and the sender flag.
 */
package app.transfer

import app.transfer.profile.UserProfile
import com.elvino.transfer.protocol.TransferTaskItem

data class MainTitleItem(//主标题phone
    val userProfile2:UserProfile,
    var isSender:Boolean,// 表示是否是发送方
    var transferTaskItem:TransferTaskItem,
):BaseViewItem(userProfile2) {
}
