/*
 * Receives notice of a changed video, playback start or stop, and player failure.
 */
package app.player.callback

import app.player.local.VideoInfo2

interface VideoListener {
    fun onVideoChanged(videoInfo: VideoInfo2)
    fun onStart()
    fun onStop()
    fun onPlayerError()
}
