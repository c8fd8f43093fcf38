/*
 * Playlist refresh-state LiveData. When no observers remain after a removal, it removes
 * playlistName from the itemMap of the manager instance it was built with.
 */
package com.dorverel.transfer.feature.mediadata.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.data.playlist.PlaylistManagerBase
import media.model.RefreshState

class PlaylistVideoStatusLiveData(private val manager: PlaylistManagerBase<*, *>, private val playlistName: String) : MutableLiveData<RefreshState>() {
    override fun removeObserver(observer: Observer<in RefreshState>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            manager.itemMap.remove(playlistName)
        }
    }
}
