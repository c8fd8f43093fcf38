/*
 * Album-keyed audio list LiveData that removes its album key from
 * AudioPlaylistManager.audioLiveData once its last observer detaches, so the shared map stops
 * holding this album.
 */
package com.dorverel.transfer.feature.mediadata.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.data.playlist.AudioPlaylistManager
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioInfo

class AlbumAudioListLiveData(private val album: String) : MutableLiveData<List<AudioInfo>>() {
    override fun removeObserver(observer: Observer<in List<AudioInfo>>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            AudioPlaylistManager.audioLiveData.remove(album)
        }
    }
}
