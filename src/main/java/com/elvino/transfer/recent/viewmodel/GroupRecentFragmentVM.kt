package com.elvino.transfer.recent.viewmodel

import com.elvino.transfer.main.viewmodel.RecentFragmentVM
import com.elvino.transfer.model.FileGroup

/**
 * The files of one recent group's folder (GroupRecentFragment), grouped like the recent list; with
 * no folder, every recent file; with a fileType (0 image ... 4 docs), only the groups of that kind.
 */
class GroupRecentFragmentVM : BaseRecentFragmentVM() {

    var groupPath = ""

    var fileType = -1

    override fun onLoadData(offset: Long, desc: Boolean, count: Int): List<FileGroup> =
        RecentFragmentVM.loadGroups(groupPath.ifEmpty { null })
            .filter { fileType < 0 || it.fileType == fileType }
            .drop(offset.toInt()).take(count)
}
