/*
 * Holds the page and tab names plus LiveData flags for edit mode and bottom-layout visibility,
 * shared by recent-file rows and their listeners; edit mode starts as false.
 */
package com.elvino.transfer.recent.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elvino.transfer.base.SafeMutableLiveData

open class EditModeViewModel : ViewModel() {
    open var pageName: String = ""

    open var tabName:String = ""

    open var enterEditMode: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Uses setValue, so it has to be called on the main thread.
     */
    open fun enterEditMode(enter: Boolean) {
        enterEditMode.value = enter
    }

    open var hideBottomLayoutLiveData: SafeMutableLiveData<Boolean> = SafeMutableLiveData()

}
