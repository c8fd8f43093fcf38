/*
 * Search-result audio LiveData. Once no observers remain, it posts an empty list, so whoever
 * observes next starts without the previous results.
 */
package com.dorverel.transfer.feature.mediadata.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioInfo

class SearchAudioListLiveData : MutableLiveData<List<AudioInfo>>() {
    override fun removeObserver(observer: Observer<in List<AudioInfo>>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            this.postValue(emptyList())
        }
    }
}
