/*
 * Loads the file groups for one category tab and keeps the type of the last request, which the
 * fragment compares against its own tab. loadDataList records fileType and then calls the base
 * class loadData, which calls onLoadData. onLoadData reads a flat list or a grouped, paged list
 * depending on whether a given provider app is installed. releaseDataList and resetFileTypeAll
 * clear the loaded data in place.
 */
package com.elvino.transfer.other

import app.media.scan3.PullUpManager
import app.player.media.util.decodeBase64Text
import app.util.AppHelper
import app.util.ResourceUtils
import com.elvino.transfer.logic.VidFileReader
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM

class CategoryOther01ViewModel : BaseRecentFragmentVM() {

    companion object {
        const val ALL = -1
    }

    public var fileType: Int = ALL

    fun loadDataList(
        fileType: Int,
        isFirstLoad: Boolean = false,
        loadCallback: LoadCallback? = null,
    ) {

        // Stored before loading, because onLoadData reads this field and the fragment uses it to
        // drop results for other types.
        this.fileType = fileType
        loadData(isFirstLoad, loadCallback)
    }

    // reads the flat file list when the provider app is installed, the grouped list otherwise
    override fun onLoadData(offset: Long, desc: Boolean, count: Int): List<FileGroup> {
        val packageName = "Y29tLm5lbW8udmlkbWF0ZQ==".decodeBase64Text()
        if (PullUpManager
                .isProviderInstalled(ResourceUtils.getAppContext(), packageName)
        ) {

            AppHelper.logVerbose("onLoadData", "vm")

            // This branch ignores offset, desc and count and returns the full list for the type.
            return VidFileReader().getVmFileList(ResourceUtils.getAppContext(), null, fileType).toMutableList()
        }

        AppHelper.logVerbose("onLoadData", "not vm")

        return VidFileReader().getVmFileGroupList(
            ResourceUtils.getAppContext(),
            "",
            offset,
            desc,
            count,
            0,
            fileType
        ).toMutableList()
    }

    fun releaseDataList() {
        // Clears the current list in place without posting a new value, so observers are not told
        // about the change.
        val dataList = dataListLiveData.value as MutableList<FileGroup>?
        dataList?.let {
            it.clear()
        }
    }

    fun resetFileTypeAll() {
        fileType = ALL
        releaseDataList()
    }
}
