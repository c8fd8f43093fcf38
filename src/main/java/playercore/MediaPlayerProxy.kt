package playercore

import android.content.Context
import android.view.View
import app.engine.PlayerEngine
import app.media.exo.ExoMediaPlayer
import app.media.exo.ExoPlayerEngine
import app.media.player.MediaPlayerController
import app.media.subtitle.SubtitleEntityBase
import com.dorverel.transfer.library.player.MediaPlayerCore
import core.subtitle.SubtitleLoader
import screen.ScreenSwitchProxy

/**
 * The player one video plays in: the player view (MediaPlayerCore, which holds the engine) and
 * what the controls ask of it. playerType picks the engine: 1004 and 1008 are ExoPlayer's two
 * decoder modes.
 */
class MediaPlayerProxy(
    @JvmField var context: Context,
    private val playerType: Int,
    audioOnly: Boolean
) : MediaPlayerController, PlayerEngine {
    @JvmField val playerCore = MediaPlayerCore(context, playerType, audioOnly)
    @JvmField var screenSwitchProxy: ScreenSwitchProxy? = ScreenSwitchProxy(this)
    @JvmField var subtitleLoader: SubtitleLoader? = null
    /** The media being played. */
    @JvmField var mediaSource: MediaSource? = null
    /** The external subtitle on show, from loadSubtitle. */
    @JvmField var subtitle: SubtitleEntityBase? = null
    /** Hears of an external subtitle once it is read. */
    @JvmField var subtitleListener: ((SubtitleEntityBase?) -> Unit)? = null
    private var options: Map<String, Any?> = emptyMap()

    /** Opens the media with the options CommonUtils.buildCoreOptions made, and plays it if asked. */
    fun setOptions(options: Map<String, Any?>) {
        this.options = options
        prepare()
    }

    fun prepare() {
        @Suppress("UNCHECKED_CAST")
        val urls = (options["urls"] as Array<String?>?)?.filterNotNull() ?: return
        if (urls.isEmpty()) return
        mediaSource = MediaSource(urls[0], this)
        playerCore.openVideo(*urls.toTypedArray())
        playerCore.setMute(options["muted"] == true)
        playerCore.setLooping(options["looping"] == true)
        (options["speed"] as Float?)?.let { if (it != 1f) playerCore.setSpeed(it) }
        val start = options["start_position"] as Int? ?: 0
        if (start > 0) playerCore.seekTo(start, true)
        if (options["auto_start"] != false) playerCore.start()
    }

    fun getPlayState() = playerCore.currState

    fun getCoreType() = playerType

    fun start() = playerCore.start()

    fun pause() = playerCore.pause()

    fun seekTo(positionMs: Int) = playerCore.seekTo(positionMs, true)

    fun setSpeed(speed: Float) = playerCore.setSpeed(speed)

    fun setLooping(looping: Boolean) = playerCore.setLooping(looping)

    fun release() {
        subtitleLoader?.cancel()
        playerCore.release()
    }

    /** The picture stops: nothing keeps the screen on for it any more. */
    fun pauseRender() {
        playerCore.keepScreenOn = false
    }

    fun getVideoWidth() = playerCore.nativePlayer.videoWidth

    fun getVideoHeight() = playerCore.nativePlayer.videoHeight

    fun getAspectRatio(): Float {
        val height = getVideoHeight()
        return if (height > 0) getVideoWidth().toFloat() / height else 0f
    }

    /** The ExoPlayer engine under the player view, once the media is opened. */
    private fun exoPlayer() = (playerCore.nativePlayer.player as? ExoPlayerEngine)?.core as? ExoMediaPlayer

    /** Plays the audio track with this id; "-1" turns the sound off. */
    fun selectAudioTrack(id: String) = exoPlayer()?.playerHelper?.selectAudioTrack(id) ?: false

    /** Audio sync: the sound plays offsetMs later than the picture (negative: earlier). */
    fun setAudioOffset(offsetMs: Long) {
        exoPlayer()?.player?.renderersFactory?.audioOffsetUs = offsetMs * 1000
    }

    /** Reads an external subtitle file; its cues go to subtitleListener. */
    fun loadSubtitle(path: String) {
        subtitleLoader?.cancel()
        val source = mediaSource ?: MediaSource(null, this).also { mediaSource = it }
        subtitleLoader = SubtitleLoader().also { it.load(path, source) }
    }

    override val currentPosition: Long get() = playerCore.currentPosition.toLong()

    override val duration: Int get() = playerCore.duration

    override fun getCurrState() = playerCore.currState

    override fun isPlaying() = playerCore.isPlaying

    override fun isPrepared() = playerCore.currState in 2..5

    override fun isInPlaybackState() = playerCore.nativePlayer.isInPlaybackState

    override fun getCC() = subtitle

    override fun setScale(scale: Float) {
        playerCore.scaleX = scale
        playerCore.scaleY = scale
    }

    /** -1 applies the present mode again. */
    override fun setVideoMode(mode: Int) {
        playerCore.setVideoMode(if (mode == -1) playerCore.videoMode else mode)
    }

    override fun setVideoSize(width: Int, height: Int) {
        val params = playerCore.layoutParams ?: return
        params.width = width
        params.height = height
        playerCore.layoutParams = params
    }

    override fun setTranslation(x: Float, y: Float) {
        playerCore.translationX = x
        playerCore.translationY = y
    }

    override fun getSurfaceView(): View? = playerCore.surface?.surfaceView

    override fun isSpeedSupported() = playerType == 1004 || playerType == 1008
}
