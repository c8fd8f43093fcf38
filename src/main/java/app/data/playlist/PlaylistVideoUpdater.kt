/*
 * Called with a video list, it fills each video's missing playlist cross-reference for the entry's
 * key. It then finds the playlist with that id in the current playlist LiveData and clears the
 * playlist's last-played video if that video is no longer linked. Finally it assigns the videos to
 * the playlist and posts the updated list, returning the input list itself.
 */
package app.data.playlist

import androidx.lifecycle.MutableLiveData
import app.media.video.PlaylistManager
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo

/**
 * 为视频关联这个播放列表，并更新对应播放列表的信息
 */
class PlaylistVideoUpdater(
    private val parentEntry: Map.Entry<String, *>,
) : Function2<List<VideoInfo>, MutableLiveData<List<VideoInfo>>, List<VideoInfo>> {
    override fun invoke(
        videoList: List<VideoInfo>,
        updateLiveData: MutableLiveData<List<VideoInfo>>,
    ): List<VideoInfo> {
        val parentId = parentEntry.key
        // A lookup runs only for videos without a cross-reference, keyed by this playlist's id and
        // the video's id.
        videoList.forEach { video ->

            if (null == video?.playlistCrossRef) {
                video!!.playlistCrossRef = PlaylistManager.defaultDao.getCrossRef(
                    parentId, video.id!!
                )
            }
        }
        val videos = videoList.toMutableList()

        // **查询播放列表**
        val playlistData = VideoDataManagerImpl.playlistLiveDataSource // 获取最新的数据源

        // **找到对应的 Playlist 并更新**
        val playlistList = playlistData.value?.toMutableList()
        // If the source holds no value or no playlist matches, nothing is updated or posted.
        val playlist = playlistList?.firstOrNull { it.id == parentId }
        if (playlist != null) {
            if (!playlist.lastPlayVideoId.isNullOrEmpty()) {
                val ref = PlaylistManager.defaultDao.getCrossRef(
                    playlist.id!!, playlist.lastPlayVideoId!!
                )
                // A null ref means the last-played video is no longer in this playlist, so the
                // stale id is cleared and saved.
                if (ref == null) {
                    playlist.lastPlayVideoId = null
                    PlaylistManager.defaultDao.updatePlaylist(playlist)
                }
            }

            VideoDataManagerImpl.setPlaylistVideos(playlist, videos)

            // **更新 LiveData**
            VideoDataManagerImpl.playlistLiveDataSource.postValue(playlistList)
        }

        return videoList
    }
}
