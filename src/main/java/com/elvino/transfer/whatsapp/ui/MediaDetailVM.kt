/*
 * Holds the media files of one folder for a detail view, together with the current position and a
 * multi-selector over that list. initData must run first: it sets the folder name, refills
 * dataList with the folder's files, finds the position of the given file and selects the given
 * indices. The selector is built on first use around dataList, and its listener wraps this view
 * model.
 */
package com.elvino.transfer.whatsapp.ui

import android.content.Context
import app.category.MediaSelectionListener
import app.category.SelectionViewModelHolder
import app.player.local.VideoInfo2
import app.util.AppHelper
import com.lib.mvvm.vm.AndroidViewModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.VideoFile
import app.select.MultiSelector
import util.file.FileUtil

//fixme 搞清楚每个变量的意思
class MediaDetailVM(context: Context) : AndroidViewModel(context), SelectionViewModelHolder {
    override val viewModel get() = this

    companion object {
        const val SELECT_CHANGED = "_select_changed"
        const val EVENT_SELECTED_FOLDER = "selected_folder"
    }

    /**
     * 当前相册名
     */
    lateinit var folderName: String

    val dataList = ArrayList<MediaFile>()

    /**
     * 当前图片位置
     */
    var mCurrentPosition = 0

    val selector by lazy {
        MultiSelector(dataList).also {
            it.listener = MediaSelectionListener(this)
        }
    }

    var fileSelector: WhatsAppMediaDetailFragment.FileSelector? = null

    /**
     * The index counts up from -1 and stops at the first file whose name and path both equal those
     * of mediaFile.
     */
    fun getCurrentPosition(mediaFile: MediaFile, mediaFolder: MediaFolder): Int {
        var index = -1
        for (file in mediaFolder.files()) {
            index++
            if (mediaFile.name.equals(file.name) && mediaFile.path.equals(file.path)) {
                break
            }
        }

        return index
    }

    fun getVideoInfoList(): List<VideoInfo2> {
        val videoInfoList = mutableListOf<VideoInfo2>()
        dataList.forEach {
            if (it is VideoFile) {
                // Only VideoFile entries are converted; other media are skipped, and the order is
                // kept.
                videoInfoList.add(it.run { FileUtil.toVideoInfo(this) })
            }
        }

        return videoInfoList
    }

    fun initData(cMediaFile: MediaFile, cMediaFolder: MediaFolder, selectedMediaIndexs: List<Int>) {
        this.folderName = cMediaFolder.name

        dataList.clear()
        dataList.addAll(cMediaFolder.files())

        mCurrentPosition = getCurrentPosition(cMediaFile, cMediaFolder)

        // Each index is a position in the refilled dataList.
        for (item in selectedMediaIndexs) {
            selector.select(item)
        }
    }
}
