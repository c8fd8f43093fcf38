/*
 * Binds one recent video entry to a list row and routes taps either to selection or to opening the
 * file. bind fills in the name, description and thumbnail. It shows the checkbox only while the
 * shared EditModeViewModel reports edit mode, and reads the selection state from
 * SenderFileSelectedViewModel. A long press goes to LongClickListener, which selects the file and
 * turns edit mode on; from then on, plain clicks toggle selection instead of opening the file.
 * Outside edit mode, a click reports the open event and passes a Bundle to BaseRecentFragmentVM
 * for navigation.
 */
package com.elvino.transfer.recent.viewholder

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.common.FileTypeChecker
import com.elvino.transfer.listener.OnItemClickListener
import app.image.ImageLoaderProvider
import app.navigation.FileEventTracker
import app.util.Analytics
import app.util.AppConfig
import app.util.DurationFormatter
import app.util.ResourceUtils
import com.dorverel.share.transfer.R
import com.elvino.transfer.R as TransferR
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import kotlinx.android.extensions.LayoutContainer
import e.a.a.a.a.c.util.ToastUtils as ToastHelper
import java.io.File
import java.util.concurrent.TimeUnit

class CategoryVideoHolder(override val containerView: View, listener: OnItemClickListener<MediaFile>? = null) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    /**
     * Builds a one-file MediaFolder from the file's parent directory, then checks that the file
     * still exists. A missing file only shows a toast, with no logging or navigation. The path
     * must have a parent directory, because parent is asserted non-null before that check. The
     * detail screen gets an empty index list and keeps its info icon visible.
     */
    private fun navigateToDetail(file: MediaFile, vm: BaseRecentFragmentVM) {
        val mediaFolder = MediaFolder(File(file.path).parent!!)
        mediaFolder.addAlbumFile(file)
        if (!File(file.path).exists()) { // 判断文件是否存在
            ToastHelper.show(R.string.toast_file_deleted, ResourceUtils.getAppContext(), 0)
            return
        }
        val data = Bundle()
        data.putParcelable("mediaFile", file)
        data.putParcelable("mediaFolder", mediaFolder)
        data.putIntegerArrayList("selectedIndexList", ArrayList())
        data.putBoolean("file_manager", true)
        data.putBoolean("hide_info_icon", false)
        Analytics.tracker.logPageEvent("open_file", vm.pageName, mutableMapOf("c1" to "video"))
        vm.navigateToDetail(data)
    }


    /**
     * Each call replaces both click listeners with ones that capture the current bean, so a
     * recycled row never acts on a previous item.
     */
    fun bind(
        bean: MediaFile,
        editModeViewModel: EditModeViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel,
        baseRecentFragmentVM: BaseRecentFragmentVM
    ) {
        containerView.findViewById<TextView>(TransferR.id.nameTv).text = bean.name
        val path = AppConfig.getDescription(bean.path) ?: ""
        // The unchecked cast means only VideoFile items can be bound; any other MediaFile throws
        // ClassCastException here.
        val videoDuration = (bean as VideoFile).duration
        val videoDurationText = DurationFormatter.format(videoDuration, TimeUnit.MILLISECONDS) ?: ""
        // A zero duration shows only the description, with no separator. Otherwise the row reads
        // the formatted duration, two spaces, a pipe, two spaces, then the description.
        if (videoDuration == 0L) {
            containerView.findViewById<TextView>(TransferR.id.descTv).text = path
        } else {
            containerView.findViewById<TextView>(TransferR.id.descTv).text = "$videoDurationText  |  $path"
        }

        //是否开启编辑模式
        if (editModeViewModel.enterEditMode.value == true) {
            containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).visibility = View.VISIBLE
            if (senderFileSelectedViewModel.isSelect(bean)) {
                containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv)
                    .setImageResource(R.mipmap.ic_box_selected)
            } else {
                containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv)
                    .setImageResource(R.mipmap.ic_box_select)
            }
        } else {
            // A null or false edit-mode value lands here, and GONE removes the checkbox from the
            // layout instead of leaving a blank gap.
            containerView.findViewById<AppCompatImageView>(TransferR.id.selectIv).visibility = View.GONE
        }
        ImageLoaderProvider.getLoader()
            .load(
                containerView.findViewById<AppCompatImageView>(TransferR.id.iconIv),
                bean.path,
                ResourceUtils.getColor(R.color.color_video_item_default)
            )
        // The long-press listener returns true, which consumes the press so this click listener
        // does not also fire.
        containerView.setOnLongClickListener(LongClickListener(senderFileSelectedViewModel, bean, editModeViewModel))
        containerView.setOnClickListener {
            if (editModeViewModel.enterEditMode.value == true) {
                if (senderFileSelectedViewModel.isSelect(bean)) {
                    senderFileSelectedViewModel.unSelectFile(bean)
                    // Setting true again while already in edit mode still notifies observers,
                    // because LiveData dispatches every setValue, so they can react to the
                    // selection change.
                    editModeViewModel.enterEditMode(true)
                } else {
                    senderFileSelectedViewModel.selectFile(
                        bean,
                        "recent"
                    )
                    editModeViewModel.enterEditMode(true)
                }
            } else {
                // Resolves the MIME type from the path when the stored one is blank.
                val fileType = if (bean.mimeType.isNotBlank()) bean.mimeType else FileTypeChecker.mimeTypeResolver.resolve(bean.path)
                FileEventTracker.instance.reportFileOpen(
                    sourceType = "video",
                    pageName = editModeViewModel.pageName,
                    fileType = fileType,
                    tabName = editModeViewModel.tabName
                )
                navigateToDetail(bean, baseRecentFragmentVM)
            }
        }
    }

    companion object {
        const val CLICK_MARK_CHECK = "check"
        const val CLICK_MARK_OPEN = "open"
    }

}
