package com.elvino.transfer.protocol

import app.transfer.BaseViewItem
import app.transfer.BottomViewItem
import app.transfer.ImageLayoutItem
import app.transfer.MainTitleItem
import app.transfer.SubTitleItem
import app.transfer.TransferObjectItem
import app.transfer.ViewItemGroup
import app.transfer.profile.UserProfile

/**
 * One send of several files between two devices, its objects grouped by type (0 app, 1 audio,
 * 2 video, 3 photo, 4 the rest). state is 1 once no object is still running. The task travels as
 * the JSON of message 1001; its timestamp identifies it on both sides.
 */
class TransferTaskItem(userProfile: UserProfile) : ViewItemGroup() {
    var isSender = false
    var fromSid = ""
    var fromDid = ""
    var toSid = ""
    var toDid = ""
    var totalSize = 0L
    var state = 0
    var itemList: List<MutableList<TransferObject>> = List(5) { mutableListOf<TransferObject>() }

    init {
        this.userProfile = userProfile
    }

    /**
     * Rows of this task: its title, then per non-empty type group a sub title and its objects
     * (photos as one image row), then the closing row.
     */
    override fun genViewItems(userProfile: UserProfile): List<BaseViewItem> {
        val items = mutableListOf<BaseViewItem>(MainTitleItem(userProfile, isSender, this))
        itemList.filter { it.isNotEmpty() }.forEachIndexed { index, group ->
            items.add(SubTitleItem(userProfile, isSender, this, index == 0, group[0].type, group.size))
            if (group[0].type == 3) {
                items.add(ImageLayoutItem(userProfile, isSender, this, group, 0, group.size))
            } else {
                group.forEach { items.add(TransferObjectItem(userProfile, isSender, this, it)) }
            }
        }
        items.add(BottomViewItem(userProfile, isSender))
        viewItemList = items
        return items
    }
}
