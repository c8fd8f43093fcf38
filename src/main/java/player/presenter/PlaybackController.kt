/*
 * Holds one video and one mode listener. updatePlayMode writes the new value into the video's
 * decoderType, saves it to history, and then notifies the listener. The listener fires even when
 * no video is set. One shared instance is created lazily.
 */
package player.presenter

import app.player.local.VideoInfo2
import app.player.history.PlayerVideoDataController

/**
 * 播放控制
 */
class PlaybackController {
    var modeListener: ((Int) -> Unit)? = null

    var videoInfo: VideoInfo2? = null

    fun updatePlayMode(newMode: Int) {
        videoInfo?.apply {
            decoderType = newMode
            PlayerVideoDataController.updatePlayerVideo(this)
        }
        modeListener?.invoke(newMode)
    }

    companion object {
        private val holder: Lazy<PlaybackController> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PlaybackController() }

        @JvmStatic
        val instance: PlaybackController
            get() = holder.value
    }
}
