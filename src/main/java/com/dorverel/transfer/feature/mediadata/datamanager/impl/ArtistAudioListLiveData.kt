/*
 * Artist-keyed audio list LiveData. The check runs after super.removeObserver, so the artist key
 * is removed from AudioPlaylistManager.selectionLiveData only when the last observer has just
 * gone.
 */
package com.dorverel.transfer.feature.mediadata.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.data.playlist.AudioPlaylistManager
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioInfo

class ArtistAudioListLiveData(private val artist: String) : MutableLiveData<List<AudioInfo>>() {
    override fun removeObserver(observer: Observer<in List<AudioInfo>>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            AudioPlaylistManager.selectionLiveData.remove(artist)
        }
    }
}
