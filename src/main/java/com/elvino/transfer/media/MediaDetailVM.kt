/*
 * Holds the media list and selection state for a folder's detail screen. `initData` fills
 * `dataList` with the folder's files, records the folder name, and locates the opened file's index
 * in `mCurrentPosition`. It then marks the given indices as selected through `selector`. That
 * selector is built lazily over the same `dataList` instance, and it forwards select and cancel
 * events to `fileSelector`. `folderName` is `lateinit`, so it must not be read before `initData`
 * runs.
 */
package com.elvino.transfer.media

import android.content.Context
import app.player.local.VideoInfo2
import com.lib.mvvm.vm.AndroidViewModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.VideoFile
import app.select.MultiSelector
import selector.SelectCallback
import util.file.FileUtil

class MediaDetailVM(context: Context) : AndroidViewModel(context) {

    /**
     * Created on first access and bound to the `dataList` object itself, so refilling that list in
     * `initData` changes what the selector indexes. Only select and cancel events reach
     * `fileSelector`; the other callbacks do nothing.
     */
    val selector: MultiSelector<MediaFile> by lazy {
        MultiSelector(dataList).apply {
            listener = object : SelectCallback<MediaFile> {
                override fun onCancel(v: MediaFile?) {
                    fileSelector?.onCancel(v)
                }

                override fun onDeselect(v: MediaFile?) {

                }

                override fun onEnable(v: MediaFile?) {

                }

                override fun onDisable(v: MediaFile?) {

                }

                override fun onSelect(v: MediaFile?) {
                    fileSelector?.onSelect(v)
                }
            }
        }
    }
    /**
     *
     * 当前媒体文件生成播放视频列表
     * */
    val dataList: ArrayList<MediaFile> = ArrayList()
    var fileSelector: MediaDetailFragment.FileSelector? = null

    lateinit var folderName: String
    var mCurrentPosition = 0

    /**
     * Returns the position of the first file whose name is a prefix of the target's name and whose
     * path is equal. If nothing matches, the loop runs out and the result is the last index (three
     * files give 2); an empty folder gives -1.
     */
    fun getCurrentPosition(mediaFile: MediaFile, mediaFolder: MediaFolder): Int {
        var index = -1
        for (file in mediaFolder.files()) {
            index++
            if (mediaFile.name.startsWith(file.name) && mediaFile.path == file.path) {
                break
            }
        }
        return index
    }

    /**
     * Only `VideoFile` entries survive, so positions can shift: for [photo, video, video],
     * `dataList` index 1 becomes index 0 here.
     */
    fun getVideoInfoList(): List<VideoInfo2> =
        dataList.mapNotNull {
            if (it is VideoFile) FileUtil.toVideoInfo(it) else null }

    fun initData(cMediaFile: MediaFile, cMediaFolder: MediaFolder, selectedMediaIndexs: List<Int>) {
        folderName = cMediaFolder.name
        // The list is cleared before refilling, so calling this again replaces the previous
        // folder's contents rather than appending to them.
        dataList.clear()
        dataList.addAll(cMediaFolder.files())
        mCurrentPosition = getCurrentPosition(cMediaFile, cMediaFolder)
        // Selection runs after `dataList` is filled, because the indices refer to positions in
        // that list.
        selectedMediaIndexs.forEach {
            selector.select(it)
        }
    }

    companion object {

        /**事件 EVENT_SELECTED_FOLDER 当前选中媒体文件文件夹*/
        const val EVENT_SELECTED_FOLDER = "selected_folder"
        /** 选中媒体文件改变后通知*/
        const val SELECT_CHANGED = "_select_changed"
    }
}
