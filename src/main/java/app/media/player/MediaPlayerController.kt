package app.media.player

import android.view.View
import app.media.subtitle.SubtitleEntityBase

/** The player as its controls see it: state, times, the subtitle on show and the picture's layout. */
interface MediaPlayerController {
    val currentPosition: Long
    val duration: Int
    /** 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 6 error. */
    fun getCurrState(): Int
    fun isPlaying(): Boolean
    fun isPrepared(): Boolean
    fun isInPlaybackState(): Boolean
    fun getCC(): SubtitleEntityBase?
    fun setScale(scale: Float)
    fun setVideoMode(mode: Int)
    fun setVideoSize(width: Int, height: Int)
    fun setTranslation(x: Float, y: Float)
    fun getSurfaceView(): View?
}
