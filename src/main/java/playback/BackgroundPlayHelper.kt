package playback

import android.view.View

/** Keeps the screen on while a video plays in the page; released when playback goes to the background. */
class BackgroundPlayHelper(private val view: View) {
    fun setPlaying(playing: Boolean) {
        view.keepScreenOn = playing
    }

    fun release() {
        view.keepScreenOn = false
    }
}
