/*
 * Artist-keyed refresh-state LiveData. Once removeObserver leaves it unobserved, it drops the
 * artist key from AudioPlaylistManager.pathLiveData.
 */
package com.dorverel.transfer.feature.mediadata.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.data.playlist.AudioPlaylistManager
import media.model.RefreshState

class ArtistAudioStatusLiveData(private val artist: String) : MutableLiveData<RefreshState>() {
    override fun removeObserver(observer: Observer<in RefreshState>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            AudioPlaylistManager.pathLiveData.remove(artist)
        }
    }
}
