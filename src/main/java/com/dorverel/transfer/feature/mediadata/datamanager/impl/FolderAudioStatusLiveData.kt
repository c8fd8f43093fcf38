/*
 * Folder-keyed refresh-state LiveData. When its last observer is removed, it takes its
 * MultiAudioFolder key, held in multiVideoFolder, out of AudioPlaylistManager.audioFolderMap,
 * matched by that object's equals and hashCode.
 */
package com.dorverel.transfer.feature.mediadata.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.data.playlist.AudioPlaylistManager
import media.model.RefreshState
import com.dorverel.transfer.feature.mediadata.database.entity.audio.MultiAudioFolder

class FolderAudioStatusLiveData(private val multiVideoFolder: MultiAudioFolder) : MutableLiveData<RefreshState>() {
    override fun removeObserver(observer: Observer<in RefreshState>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            AudioPlaylistManager.audioFolderMap.remove(multiVideoFolder)
        }
    }
}
