/*
 * Base for groups that expand into view items; by default they produce an empty list and report a
 * size of 1. The item list and profile are marked JVM-transient, so Java serialization leaves them
 * out while timestamp is kept.
 */
package app.transfer

import app.transfer.profile.UserProfile

open class ViewItemGroup {
    @Transient
    open var viewItemList:MutableList<BaseViewItem> = mutableListOf()
    @Transient
    var userProfile:UserProfile? = null
    open fun genViewItems(userProfile:UserProfile):List<BaseViewItem>{
        return emptyList()
    }
    var timestamp: Long = 0
    open fun getItemSize():Int{
        return 1
    }
}
