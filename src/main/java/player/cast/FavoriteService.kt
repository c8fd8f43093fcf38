package player.cast

import app.player.local.VideoInfo2

/** Keeps a video in or out of the user's favorites. */
interface FavoriteService {
    fun updateFavorite(sessionTag: String, favorite: Boolean, videoInfo: VideoInfo2)
}
