/*
 * Folder-keyed audio list LiveData that removes its MultiAudioFolder entry from
 * AudioPlaylistManager.audioPlaylistMap as soon as its observer count falls to zero.
 */
package com.dorverel.transfer.feature.mediadata.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.data.playlist.AudioPlaylistManager
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioInfo
import com.dorverel.transfer.feature.mediadata.database.entity.audio.MultiAudioFolder

class FolderAudioListLiveData(private val multiVideoFolder: MultiAudioFolder) : MutableLiveData<List<AudioInfo>>() {
    override fun removeObserver(observer: Observer<in List<AudioInfo>>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            // The entry is found by the MultiAudioFolder key, so this depends on that object's
            // equals and hashCode matching the key it was stored under.
            AudioPlaylistManager.audioPlaylistMap.remove(multiVideoFolder)
        }
    }
}
