/*
 * Fills one row of a picture grid from up to four files of a group and wires each picture's taps.
 * bind walks the four slots by index, hides slots that have no MediaFile, and loads the thumbnail
 * and select box for the others from SenderFileSelectedViewModel. A tap either toggles the file's
 * selection and sets edit mode on EditModeViewModel again, or goes through openDetail. openDetail
 * packs the tapped file and the group's shown files into a Bundle for
 * BaseRecentFragmentVM.navigateToDetail.
 */
package com.elvino.transfer.recent.viewholder

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoaderProvider
import app.util.ResourceUtils
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import java.io.File

/**
 * A row of up to four pictures of a group. A tap selects one in edit mode, otherwise opens the
 * viewer on the group's pictures; a long press selects it and turns on edit mode.
 */
class CategoryImageHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The three id lists are parallel: index i of each names the frame, picture and select box of
     * the same cell, so all three must keep four entries in the same order.
     */
    private val cells = listOf(R.id.image0Fl, R.id.image1Fl, R.id.image2Fl, R.id.image3Fl)
    private val images = listOf(R.id.image0Iv, R.id.image1Iv, R.id.image2Iv, R.id.image3Iv)
    private val boxes = listOf(R.id.select0Iv, R.id.select1Iv, R.id.select2Iv, R.id.select3Iv)

    fun bind(
        images: List<BaseFile>,
        showList: List<BaseFile>,
        editModeViewModel: EditModeViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel,
        baseRecentFragmentVM: BaseRecentFragmentVM
    ) {
        // Read once here for box visibility; the click handler reads the mode again at tap time,
        // since it may change after the row is bound.
        val editing = editModeViewModel.enterEditMode.value == true
        for (i in cells.indices) {
            val cell = itemView.findViewById<View>(cells[i])
            // Entries past the list's end, or that are not MediaFile, leave the slot empty; for
            // example, with images of size 2, slots 2 and 3 are hidden.
            val file = images.getOrNull(i) as? MediaFile
            if (file == null) {
                // INVISIBLE, unlike GONE, keeps the empty slot's space in the layout.
                cell.visibility = View.INVISIBLE
                continue
            }
            cell.visibility = View.VISIBLE
            // The parameter images shadows the id list, so the id list is reached through
            // this.images.
            ImageLoaderProvider.getLoader().load(
                itemView.findViewById<ImageView>(this.images[i]), file.path,
                ResourceUtils.getColor(R.color.color_video_item_default)
            )
            val box = itemView.findViewById<ImageView>(boxes[i])
            box.visibility = if (editing) View.VISIBLE else View.GONE
            box.setImageResource(if (senderFileSelectedViewModel.isSelect(file)) R.mipmap.ic_box_selected else R.mipmap.ic_box_select)
            // Listeners are set on every bind because holders are reused for other rows; each new
            // listener captures this slot's file.
            cell.setOnLongClickListener(LongClickListener(senderFileSelectedViewModel, file, editModeViewModel))
            cell.setOnClickListener {
                if (editModeViewModel.enterEditMode.value == true) {
                    if (senderFileSelectedViewModel.isSelect(file)) {
                        senderFileSelectedViewModel.unSelectFile(file)
                    } else {
                        senderFileSelectedViewModel.selectFile(file, "recent")
                    }
                    // Setting edit mode to true while it is already on is how the list is made to
                    // redraw its boxes, as in GroupSelectClickListener.
                    editModeViewModel.enterEditMode(true)
                } else {
                    openDetail(file, showList, baseRecentFragmentVM)
                }
            }
        }
    }

    private fun openDetail(file: MediaFile, showList: List<BaseFile>, vm: BaseRecentFragmentVM) {
        // The folder is keyed by the tapped file's parent directory, or by an empty path when
        // there is none. It is filled from showList rather than from this row's four files, so the
        // viewer can move through the whole group.
        val folder = MediaFolder(File(file.path).parent ?: "")
        showList.filterIsInstance<MediaFile>().forEach { folder.addAlbumFile(it) }
        val data = Bundle()
        data.putParcelable("mediaFile", file)
        data.putParcelable("mediaFolder", folder)
        data.putIntegerArrayList("selectedIndexList", ArrayList())
        data.putBoolean("file_manager", false)
        data.putBoolean("hide_info_icon", false)
        vm.navigateToDetail(data)
    }
}
