/*
 * Folder-keyed video list LiveData that tears down file watching when its last observer detaches.
 * For each of the folder's paths it removes the watcher from the video store's observers map and
 * stops it. Only after that does it drop the folder's entry from
 * VideoDataManagerImpl.folderVideoMap.
 */
package com.dorverel.transfer.feature.mediadata.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.data.playlist.VideoDataManagerImpl
import com.dorverel.transfer.feature.mediadata.database.entity.MultiVideoFolder
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo

class FolderVideoListLiveData(private val multiVideoFolder: MultiVideoFolder) : MutableLiveData<List<VideoInfo>>() {
    override fun removeObserver(observer: Observer<in List<VideoInfo>>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            // Stop watching every folder path once nobody observes this folder any more
            for (path in multiVideoFolder.folderPaths) {
                // remove returns null for a path with no registered watcher, and the safe call
                // then skips stopWatching, so such paths are simply passed over.
                VideoDataManagerImpl.dataSource.videoStore.observers.remove(path)?.stopWatching()
            }
            VideoDataManagerImpl.folderVideoMap.remove(multiVideoFolder)
        }
    }
}
