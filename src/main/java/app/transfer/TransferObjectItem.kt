/*
 * Item for one transferred object in a task. tag is a reserved free-form marker, and data-class
 * equality includes it along with the other fields.
 */
package app.transfer

import app.transfer.profile.UserProfile
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.protocol.TransferTaskItem

data class TransferObjectItem(//数据传输phone
    val userProfile2:UserProfile,
    var isSender:Boolean,// 表示是否是发送方
    var transferTaskItem:TransferTaskItem,
    var transferObject:TransferObject,
    var tag:Any? = null// 预留，用于做特殊标识用
):BaseViewItem(userProfile2) {
}
