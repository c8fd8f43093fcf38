package com.elvino.transfer.recent.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorverel.share.transfer.R
import com.elvino.transfer.recent.viewmodel.EditModeViewModel

/** The "recent files" heading; its edit button, shown while there are files, turns on edit mode. */
class CategoryRecentHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(editModeViewModel: EditModeViewModel, isDataEmpty: Boolean) {
        val editIv = itemView.findViewById<View>(R.id.editIv)
        editIv.visibility = if (isDataEmpty || editModeViewModel.enterEditMode.value == true) View.GONE else View.VISIBLE
        editIv.setOnClickListener { editModeViewModel.enterEditMode(true) }
    }
}
