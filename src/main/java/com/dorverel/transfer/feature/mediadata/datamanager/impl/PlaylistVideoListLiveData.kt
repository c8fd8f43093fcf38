/*
 * Playlist video list LiveData bound to the PlaylistManagerBase passed in. When its last observer
 * detaches, it removes playlistName from that same manager's playlistMap, so cleanup reaches
 * whichever manager instance created it.
 */
package com.dorverel.transfer.feature.mediadata.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.data.playlist.PlaylistManagerBase
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo

class PlaylistVideoListLiveData(private val manager: PlaylistManagerBase<*, *>, private val playlistName: String) : MutableLiveData<List<VideoInfo.VideoInfoInPlaylist>>() {
    override fun removeObserver(observer: Observer<in List<VideoInfo.VideoInfoInPlaylist>>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            manager.playlistMap.remove(playlistName)
        }
    }
}
