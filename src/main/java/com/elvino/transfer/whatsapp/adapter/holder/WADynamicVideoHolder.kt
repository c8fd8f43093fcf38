/*
 * Binds one WhatsApp video item in a RecyclerView and turns taps on it into selection, download or
 * detail-view requests. bind makes videoThumbnailIv visible, loads the thumbnail, and sizes the
 * corner icon from the edit flag and DynamicFragment.currentTab. The listeners check those values
 * again when tapped. Unlike the image holder, the detail path opens regardless of the current tab.
 * All effects go through WhatsAppViewModel LiveData or the SenderFileSelectedViewModel passed to
 * bind.
 */
package com.elvino.transfer.whatsapp.adapter.holder

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.elvino.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.VideoFile
import com.elvino.transfer.whatsapp.ui.DynamicFragment
import com.elvino.transfer.whatsapp.viewmodel.WhatsAppViewModel
import com.dorverel.share.transfer.R as AppR

import app.player.media.util.dpToPxInt
import app.util.Analytics
import app.util.ResourceUtils
import app.stats.StatsReporter
import kotlin.collections.mapOf as stringMapOf
import app.util.Analytics.EventTracker
import app.event.OpenFileTracker
import app.image.ImageLoaderProvider
import app.gen.support.text.StringBuilderHelper
import kotlinx.android.extensions.LayoutContainer

import java.io.File

class WADynamicVideoHolder(
  itemView: View,
  val viewModel: WhatsAppViewModel
) : RecyclerView.ViewHolder(itemView), LayoutContainer {

  override val containerView: View
    get() = itemView

  lateinit var mediaFile: BaseFile
  private var checkbox16Size = 0
  private var checkbox24Size = 0

  /**
   * The two icon sizes in pixels are computed once per holder from the download icon's context and
   * reused on every bind.
   */
  init {
    checkbox16Size = containerView.findViewById<ImageView>(R.id.downloadIv).context.dpToPxInt(16.0f)
    checkbox24Size = containerView.findViewById<ImageView>(R.id.downloadIv).context.dpToPxInt(24.0f)
  }

  fun bind(
    bean: VideoFile,
    senderFileSelectedViewModel: SenderFileSelectedViewModel
  ) {
    // The view is made visible on every bind rather than relying on the layout default.
    containerView.findViewById<ImageView>(R.id.videoThumbnailIv).visibility = View.VISIBLE
    ImageLoaderProvider.get().loadInto(
      containerView.findViewById<ImageView>(R.id.imageIv)!!, bean.filePath, ResourceUtils.getColor(AppR.color.color_video_item_default)
    )
    // Edit mode needs the flag to be exactly true; a null value falls through to the tab logic.
    if (viewModel.isEditable.value == true) {
      val layoutParams = containerView.findViewById<ImageView>(R.id.downloadIv).layoutParams
      layoutParams.height = checkbox16Size
      layoutParams.width = checkbox16Size
      containerView.findViewById<ImageView>(R.id.downloadIv).layoutParams = layoutParams
      containerView.findViewById<ImageView>(R.id.downloadIv).visibility = View.VISIBLE
      // The checkbox reflects selection at bind time; later toggles are redrawn through refresh.
      if (senderFileSelectedViewModel.isSelect(bean)) {
        containerView.findViewById<ImageView>(R.id.downloadIv).setImageResource(AppR.mipmap.ic_box_selected)
      } else {
        containerView.findViewById<ImageView>(R.id.downloadIv).setImageResource(AppR.mipmap.ic_image_item_check)
      }
    } else {
      // Tab 0 offers a download button, tab 1 hides it
      if (DynamicFragment.currentTab == 0) {
        // The size is reset to 24dp because a recycled holder may still carry the 16dp edit-mode
        // size.
        val layoutParams = containerView.findViewById<ImageView>(R.id.downloadIv).layoutParams
        layoutParams.height = checkbox24Size
        layoutParams.width = checkbox24Size
        containerView.findViewById<ImageView>(R.id.downloadIv).layoutParams = layoutParams
        containerView.findViewById<ImageView>(R.id.downloadIv).setImageResource(AppR.mipmap.ic_whatsapp_download)
        containerView.findViewById<ImageView>(R.id.downloadIv).visibility = View.VISIBLE
      } else if (DynamicFragment.currentTab == 1) {
        containerView.findViewById<ImageView>(R.id.downloadIv).visibility = View.GONE
      }
    }
    // Tapping the item toggles selection in edit mode and opens the detail view otherwise.
    containerView.setOnClickListener {
      if (viewModel.isEditable.value == true) {
        handleCheck(senderFileSelectedViewModel, bean)
      } else {
        navigateToDetail(bean)
      }
    }
    // The long press is always consumed so no click follows it; outside edit mode it selects the
    // file and turns edit mode on.
    containerView.setOnLongClickListener {
      if (viewModel.isEditable.value != true) {
        handleLongClick(bean, senderFileSelectedViewModel)
      }
      true
    }
    // The corner area toggles selection in edit mode, downloads on tab 0 and opens the detail view
    // on tab 1.
    containerView.findViewById<View>(R.id.selectAreaTv).setOnClickListener {
      if (viewModel.isEditable.value == true) {
        handleCheck(senderFileSelectedViewModel, bean)
      } else if (DynamicFragment.currentTab == 0) {
        download(bean)
      } else if (DynamicFragment.currentTab == 1) {
        navigateToDetail(bean)
      }
    }
    containerView.findViewById<View>(R.id.selectAreaTv).setOnLongClickListener {
      if (viewModel.isEditable.value != true) {
        handleLongClick(bean, senderFileSelectedViewModel)
      }
      true
    }
  }

  /**
   * downloadMediaFile takes a list, so the one file is wrapped before posting, and the save is
   * reported under category_other02.
   */
  internal fun download(file: MediaFile) {
    val list = arrayListOf<MediaFile>()
    list.add(file)
    viewModel.downloadMediaFile.value = list
    StatsReporter.reportSaveStatus(file, "category_other02")
  }

  /**
   * Unselects the file if it is already selected, otherwise selects it with the whatsapp_source
   * origin, then triggers a rebind.
   */
  internal fun handleCheck(
    model: SenderFileSelectedViewModel,
    file: MediaFile
  ) {
    if (model.isSelect(file)) {
      model.unSelectFile(file)
    } else {
      model.selectFile(file, "whatsapp_source")
    }
    refresh()
  }

  /**
   * The file is selected before edit mode is switched on, so it starts out checked.
   */
  internal fun handleLongClick(
    file: MediaFile,
    model: SenderFileSelectedViewModel
  ) {
    EventTracker.doLongPressSelectFile()
    model.selectFile(file, "whatsapp_source")
    viewModel.switchEditMode.value = true
  }

  /**
   * The folder is built from the parent directory before the existence check, so a path with no
   * parent throws at the !! even for a missing file. A deleted file gets a toast and no
   * navigation.
   */
  internal fun navigateToDetail(file: MediaFile) {
    val folderPath = File(file.path).parent
    val mediaFolder = MediaFolder(folderPath!!)
    mediaFolder.addAlbumFile(file)
    if (!File(file.path).exists()) {
      StringBuilderHelper.showToast(AppR.string.toast_file_is_deleted, ResourceUtils.getAppContext(), 0)
      return
    }
    // Unlike the image holder, the bundle is always built and sent, whatever the current tab.
    OpenFileTracker.track(file, "receive_record")
    val bundle = Bundle()
    bundle.putParcelable(
      "mediaFile",
      file
    )
    bundle.putParcelable("mediaFolder", mediaFolder)
    bundle.putBoolean("file_manager", true)
    Analytics.logEvent("open_file", "category_other02", stringMapOf(
      "c1" to ("pic")
    ))
    bundle.putIntegerArrayList("selectedIndexList", arrayListOf())
    bundle.putBoolean("hide_info_icon", false)
    viewModel.navigateToDetail(bundle)
  }

  /**
   * Setting refreshList to true asks for a rebind, so bind redraws the checkbox from the selection
   * model.
   */
  private fun refresh() {
    viewModel.refreshList.value = true
  }

  companion object {
    private const val TAG = "WADynamicVideoHolder"
  }
}
