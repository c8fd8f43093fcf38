/*
 * Starts edit mode from a long press on a recent file: it selects that file with the "recent"
 * source, logs an act_click event tagged with the page name, then turns edit mode on.
 */
package com.elvino.transfer.recent.viewholder

import android.view.View
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import app.util.Analytics

class LongClickListener(
    private val senderFileSelectedViewModel: SenderFileSelectedViewModel,
    private val file: MediaFile,
    private val editModeViewModel: EditModeViewModel
) :
    View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        senderFileSelectedViewModel.selectFile(file, "recent")
        val params = mutableMapOf("c1" to editModeViewModel.pageName)
        params["act"] = "long_click_file_edit"
        Analytics.tracker.logEvent("act_click", params)
        // The file is selected before edit mode switches on, so observers that rebind rows already
        // see it as selected.
        editModeViewModel.enterEditMode(true)
        return true
    }

}
