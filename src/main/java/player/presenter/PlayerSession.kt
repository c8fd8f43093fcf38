package player.presenter

import android.view.View
import app.player.local.VideoInfo2

/** The video now playing, and how to put its player view back into the page that shows it. */
class PlayerSession private constructor() {
    @JvmField var videoInfo: VideoInfo2? = null
    @JvmField var reattachListener: ReattachListener? = null

    fun interface ReattachListener {
        fun reattach(view: View)
    }

    companion object {
        private val instance = PlayerSession()

        @JvmStatic
        fun getInstance() = instance
    }
}
