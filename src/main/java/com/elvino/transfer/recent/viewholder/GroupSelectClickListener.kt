package com.elvino.transfer.recent.viewholder

import android.view.View
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.viewmodel.EditModeViewModel

/** In edit mode, a group's heading selects all its shown files, or unselects them when all are. */
class GroupSelectClickListener(
    private val fileGroup: FileGroup,
    private val senderFileSelectedViewModel: SenderFileSelectedViewModel,
    private val editModeViewModel: EditModeViewModel
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (fileGroup.showList.all { senderFileSelectedViewModel.isSelect(it) }) {
            senderFileSelectedViewModel.unSelectFileList(fileGroup.showList)
        } else {
            senderFileSelectedViewModel.selectFileList(fileGroup.showList, "recent")
        }
        // Set again so the list redraws its boxes.
        editModeViewModel.enterEditMode(true)
    }
}

/** A heading that opens nothing. */
object GroupEmptyClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
