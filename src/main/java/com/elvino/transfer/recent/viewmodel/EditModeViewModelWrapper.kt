/*
 * Wraps another EditModeViewModel so both share the same edit-mode and bottom-layout LiveData
 * instances, while pageName and tabName stay separate fields of the wrapper.
 */
package com.elvino.transfer.recent.viewmodel

import androidx.lifecycle.MutableLiveData
import com.elvino.transfer.base.SafeMutableLiveData

open class EditModeViewModelWrapper(var editModeViewModel: EditModeViewModel): EditModeViewModel() {
    override var pageName = ""

    override var tabName: String  = ""

    /**
     * These fields are read from the wrapped instance once, at construction; reassigning
     * editModeViewModel later does not rebind them.
     */
    override var enterEditMode: MutableLiveData<Boolean> = editModeViewModel.enterEditMode
    override fun enterEditMode(enter: Boolean) {
        enterEditMode.value = enter
    }

    override var hideBottomLayoutLiveData: SafeMutableLiveData<Boolean> = editModeViewModel.hideBottomLayoutLiveData
}
