package com.elvino.transfer.media.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elvino.transfer.model.MediaFolder

/** A media page's load state, and its folders by name. */
open class MediaViewModel : ViewModel() {
    val isLoading = MutableLiveData(false)
    /** True until the first load has finished. */
    val isFirst = MutableLiveData(true)
    val isEditable = MutableLiveData(false)
    val mediaFolderNameToMediaFolderMap = MutableLiveData<MutableMap<String, MediaFolder>>(HashMap())
}
