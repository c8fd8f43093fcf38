/*
 * Binds one song row: its name, a description from AppConfig (empty when that returns null) and,
 * only in edit mode, a select box that reflects SenderFileSelectedViewModel. A tap reads the edit
 * mode at that moment. In edit mode it toggles the song's selection under the "recent" source and
 * sets edit mode again so the list redraws. Otherwise it reports the open with the page and tab
 * names and opens the file if it still exists on disk, or shows a "file deleted" toast if it does
 * not.
 */
package com.elvino.transfer.recent.viewholder

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.navigation.FileEventTracker
import app.util.AppConfig
import app.util.FileOpener
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import java.io.File

/** A song row: a tap selects it in edit mode, otherwise opens it in a music app. */
class CategoryMusicHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(
        bean: AudioFile,
        index: Int,
        editModeViewModel: EditModeViewModel,
        senderFileSelectedViewModel: SenderFileSelectedViewModel
    ) {
        itemView.findViewById<TextView>(R.id.nameTv).text = bean.name
        itemView.findViewById<TextView>(R.id.descTv).text = AppConfig.getDescription(bean.path) ?: ""
        val selectIv = itemView.findViewById<AppCompatImageView>(R.id.selectIv)
        if (editModeViewModel.enterEditMode.value == true) {
            selectIv.visibility = View.VISIBLE
            selectIv.setImageResource(
                if (senderFileSelectedViewModel.isSelect(bean)) R.mipmap.ic_box_selected else R.mipmap.ic_box_select
            )
        } else {
            selectIv.visibility = View.GONE
        }
        itemView.setOnLongClickListener(LongClickListener(senderFileSelectedViewModel, bean, editModeViewModel))
        itemView.setOnClickListener {
            if (editModeViewModel.enterEditMode.value == true) {
                if (senderFileSelectedViewModel.isSelect(bean)) {
                    senderFileSelectedViewModel.unSelectFile(bean)
                } else {
                    senderFileSelectedViewModel.selectFile(bean, "recent")
                }
                editModeViewModel.enterEditMode(true)
            } else if (File(bean.path).exists()) {
                FileEventTracker.instance.reportFileOpen("music", editModeViewModel.pageName, bean.mimeType, editModeViewModel.tabName)
                FileOpener.open(itemView.context, File(bean.path))
            } else {
                Toast.makeText(itemView.context, R.string.toast_file_deleted, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
