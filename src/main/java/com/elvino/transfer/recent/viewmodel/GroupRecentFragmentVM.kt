package com.elvino.transfer.recent.viewmodel

import com.elvino.transfer.main.viewmodel.RecentFragmentVM
import com.elvino.transfer.model.FileGroup

/** The files of one recent group's folder (GroupRecentFragment), grouped like the recent list. */
class GroupRecentFragmentVM : BaseRecentFragmentVM() {

    var groupPath = ""

    override fun onLoadData(offset: Long, desc: Boolean, count: Int): List<FileGroup> =
        RecentFragmentVM.loadGroups(groupPath).drop(offset.toInt()).take(count)
}
