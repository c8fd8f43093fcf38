package app.transfer.profile

import app.transfer.BaseViewItem
import app.transfer.ViewItemGroup

/**
 * The constructor argument is stored as the group's profile before the object is used.
 */
class UserProfileViewItem(userProfile: UserProfile) : ViewItemGroup() {
    var profileTag: String? = null
    /**
     * Ignores its argument and returns the inherited viewItemList as it stands.
     */
    override fun genViewItems(userProfile: UserProfile): List<BaseViewItem> {
        return viewItemList
    }

    /**
     * Reports a fixed size of 1, whatever viewItemList holds.
     */
    override fun getItemSize(): Int {
        return 1
    }

    init {
        this.userProfile = userProfile
    }
}
