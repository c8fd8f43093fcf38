package com.elvino.transfer.media.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder

/** What a media viewer was opened with: the file, its folder and the positions already selected. */
class MediaDetailViewModel : ViewModel() {
    val cMediaFile = MutableLiveData<MediaFile?>()
    val cMediaFolder = MutableLiveData<MediaFolder?>()
    val cSelectIndexList = MutableLiveData<ArrayList<Int>>()
}
