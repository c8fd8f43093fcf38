/*
 * Folder-keyed video refresh-state LiveData. Once removeObserver leaves it unobserved, it removes
 * its MultiVideoFolder key from VideoDataManagerImpl.albumMap, matched by equals and hashCode.
 */
package com.dorverel.transfer.feature.mediadata.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.data.playlist.VideoDataManagerImpl
import media.model.RefreshState
import com.dorverel.transfer.feature.mediadata.database.entity.MultiVideoFolder

class FolderVideoStatusLiveData(private val multiVideoFolder: MultiVideoFolder) : MutableLiveData<RefreshState>() {
    override fun removeObserver(observer: Observer<in RefreshState>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            VideoDataManagerImpl.albumMap.remove(multiVideoFolder)
        }
    }
}
