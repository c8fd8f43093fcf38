/*
 * Search-result video LiveData. When its last observer detaches, it posts an empty list so earlier
 * results are not delivered to a later observer.
 */
package com.dorverel.transfer.feature.mediadata.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo

class SearchVideoListLiveData : MutableLiveData<List<VideoInfo>>() {
    override fun removeObserver(observer: Observer<in List<VideoInfo>>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            this.postValue(emptyList())
        }
    }
}
