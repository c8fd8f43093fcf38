/*
 * Lets the presenter close the cast dialog or pass it a switched video.
 */
package player.presenter

import app.player.local.VideoInfo2

interface CastDialogCallback {
    fun dismissAllowingStateLoss()
    fun onSwitchVideo(videoInfo: VideoInfo2)
}
