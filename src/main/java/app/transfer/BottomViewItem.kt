/*
 * Closing item of a transfer block, holding the profile and whether this side is the sender.
 */
package app.transfer

import app.transfer.profile.UserProfile

data class BottomViewItem(//结束框phone
    val userProfile2:UserProfile,
    var isSender:Boolean,// 表示是否是发送方
):BaseViewItem(userProfile2)
