package player.cast

import app.data.playlist.VideoDataManagerImpl
import app.media.video.PlaylistManager
import app.player.history.PlayerVideoDataController
import app.player.local.VideoInfo2
import com.dorverel.transfer.feature.mediadata.database.entity.PlaylistCrossRef
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The "More" sheet's favorite: the video goes into or out of the media data's favorites playlist
 * ("My Favorite Videos", PlaylistManager), on the thread the player saves its videos on.
 */
class FavoriteServiceImpl : FavoriteService {
    override fun updateFavorite(sessionTag: String, favorite: Boolean, videoInfo: VideoInfo2) {
        GlobalScope.launch(PlayerVideoDataController.ioDispatcher) {
            val id = videoInfo.id.takeUnless { it.isNullOrEmpty() }
                ?: VideoDataManagerImpl.instance.getVideoInfo(videoInfo.path ?: return@launch)?.id
                ?: return@launch
            // The first use makes the playlist (and moves the old favorites into it).
            if (PlaylistManager.collectionRefs == null) PlaylistManager.loadCollectionRefs()
            if (favorite) {
                PlaylistManager.defaultDao.insertCrossRefs(PlaylistCrossRef("collection_palylist_id", id))
            } else {
                PlaylistManager.defaultDao.deleteCrossRef("collection_palylist_id", id)
            }
        }
    }
}
