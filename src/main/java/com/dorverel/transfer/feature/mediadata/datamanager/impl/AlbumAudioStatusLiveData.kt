/*
 * Album-keyed refresh-state LiveData. When removeObserver leaves it with no observers, it removes
 * the album key from AudioPlaylistManager.playlistLiveData.
 */
package com.dorverel.transfer.feature.mediadata.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.data.playlist.AudioPlaylistManager
import media.model.RefreshState

class AlbumAudioStatusLiveData(private val album: String) : MutableLiveData<RefreshState>() {
    override fun removeObserver(observer: Observer<in RefreshState>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            AudioPlaylistManager.playlistLiveData.remove(album)
        }
    }
}
