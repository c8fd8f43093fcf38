/*
 * Subtitle row for a transfer task. count can be accumulated and gives the number of other data
 * types grouped under this subtitle.
 */
package app.transfer

import app.transfer.profile.UserProfile
import com.elvino.transfer.protocol.TransferTaskItem

data class SubTitleItem(//副标题phone
    val userProfile2:UserProfile,
    var isSender:Boolean,// 表示是否是发送方
    var transferTaskItem:TransferTaskItem,
    var nearMainTitle:Boolean,
    var transferType:Int,
    var count:Int,// 可累加，表示此副标题关联的其它数据类型数量
    ):BaseViewItem(userProfile2) {
    }
