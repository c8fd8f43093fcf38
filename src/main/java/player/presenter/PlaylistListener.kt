/*
 * Receives the playlist's title, videos and mode, then playing-position updates.
 */
package player.presenter

import app.player.local.VideoInfo2

interface PlaylistListener {
    fun onInit(title: String, position: Int, videos: List<VideoInfo2>, mode: Int)
    fun onUpdatePlayingPosition(position: Int)
}
