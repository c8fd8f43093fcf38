/*
 * Contract for the download view in the player page. setup binds it to an id and a container with
 * two callbacks, and the can-queries judge a VideoInfo2 before use.
 */
package player.cast

import android.view.ViewGroup
import app.player.local.VideoInfo2

interface PlayerUiController {
    fun setup(id: String, container: ViewGroup, callback: (Boolean) -> Unit, onComplete: (Boolean) -> Unit)
    fun bind(videoInfo: VideoInfo2)
    fun isSupported(url: String?): Boolean
    fun attachTo(container: ViewGroup)
    fun canPlay(videoInfo: VideoInfo2): Boolean
    fun canDownload(videoInfo: VideoInfo2): Boolean
    fun getDisplayName(videoInfo: VideoInfo2): String?
    /** The page goes: the download view leaves the container. */
    fun release(container: ViewGroup)
}
