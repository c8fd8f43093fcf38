package com.elvino.transfer.main

import android.view.View
import app.navigation.FileEventTracker

/** The delete dialog's confirm: deletes the selected files, leaves edit mode and reloads the list. */
class DeleteConfirmClickListener(private val fragment: RecentFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        FileEventTracker.instance.reportSelectFileDelete(fragment.senderFileSelectedViewModel, fragment.pageName())
        fragment.senderFileSelectedViewModel.deleteSelectedFiles()
        fragment.mainViewModel.enterEditMode(false)
        fragment.baseRecentFragmentVM.loadData(false, isRefresh = true)
    }
}
