/*
 * Initial hint row of the list, holding nullable text and the profile.
 */
package app.transfer

import app.transfer.profile.UserProfile

data class NoticeViewItem(//recyclerview初始的提醒语 phone
    val userProfile2:UserProfile,
    var text:String?,
):BaseViewItem(userProfile2) {

}
