/*
 * Contract through which the player reaches the host app. It builds views, opens links, sites and
 * videos, hears playback events and answers many yes-or-no feature questions, each decided by the
 * implementation. Player code looks it up with AppHelper.getService, as SubtitleManager does to
 * read getUrl. Many calls take a nullable context or target, so implementations must cope with
 * null.
 */
package player.cast

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dorverel.transfer.feature.player.ui.model.SiteInfo
import app.player.local.VideoInfo2

interface PlayerService {
    /**
     * May return null when there is no view to give, so callers need a null check.
     */
    fun createView(context: Context?): View?
    suspend fun loadData(id: String, value: String)
    fun getVideoTitle(videoInfo: VideoInfo2?): String?
    fun showToast(context: Context?, message: String?)
    fun openUrl(context: Context?, url: String?, title: String?, onDone: () -> Unit)
    fun attachTo(view: ViewGroup?)
    fun setSource(source: String)
    fun setProgress(key: String, progress: Int)
    fun setCallback(key: String, callback: (Boolean) -> Unit)
    fun setListener(listener: (Boolean) -> Unit)
    fun isLocked(): Boolean
    fun startSite(context: Context?, siteInfo: SiteInfo?, onDone: () -> Unit): Boolean
    fun startPlayback(context: Context?, videoInfo: VideoInfo2?, onDone: () -> Unit): Boolean
    fun tryOpen(context: Context?, url: String?, onDone: () -> Unit): Boolean
    fun resolveUrl(url: String?): String?
    fun openLink(context: Context?, url: String?)
    fun isMuted(): Boolean
    fun confirmAndOpen(context: Context?, url: String?, title: String?, onDone: () -> Unit): Boolean
    fun isPaused(): Boolean
    fun isFullscreen(): Boolean
    fun isLive(): Boolean
    fun isBuffering(): Boolean
    fun isVisible(): Boolean
    fun isEnabled(): Boolean
    fun isSeekable(): Boolean
    fun isLooping(): Boolean
    fun isReady(): Boolean
    fun isError(): Boolean
    fun isCompleted(): Boolean
    fun release()
    fun isPrepared(): Boolean
    fun isWaiting(): Boolean
    fun isHidden(): Boolean
    fun isRepeating(): Boolean
    fun isShuffle(): Boolean
    fun getRotation(): Int?
    fun isActive(): Boolean
    /**
     * SubtitleManager treats a non-empty result as a folder: it creates the folder if missing and
     * looks there for a subtitle named after the video file.
     */
    fun getUrl(): String?
    fun getWidth(): Int
    fun getHeight(): Int
    fun markFirstPlay()
    fun useSoftDecoder(): Boolean
    /** Whether the site a video comes from may be played; the answer comes to onResult. */
    fun checkSite(url: String?, onResult: (Boolean) -> Unit)
    fun isAudioModeEnabled(): Boolean
    fun isResumeEnabled(): Boolean
    /** 0 the player follows the video, 1 it keeps the screen's orientation, 2 it follows the system's auto-rotate. */
    fun getRotationMode(): Int
    fun isFloatEnabled(): Boolean
    fun onPlayStarted(videoId: String?)
    fun isBrightnessRemembered(): Boolean
    fun isEqualizerEnabled(): Boolean
    fun isSubtitleEnabled(): Boolean
    fun isMoreEnabled(): Boolean
    fun isFeedbackEnabled(): Boolean
    fun uploadFailedFile(path: String?, errorCode: Int)
    /** These return true when they took over leaving the player; onDone then leaves it. */
    fun handleExit(context: Context?, from: String?, onDone: () -> Unit): Boolean
    fun handleSiteExit(context: Context?, siteInfo: SiteInfo?, onDone: () -> Unit): Boolean
    fun handleLoadTimeout(context: Context?, videoInfo: VideoInfo2?, onDone: () -> Unit): Boolean
    fun handleHttpError(context: Context?, url: String?, referrer: String?, onDone: () -> Unit): Boolean
    fun isRateEnabled(): Boolean
    fun isRateGuideReady(): Boolean
    /**
     * May return null, and bindRateView accepts null, so a page can run with no rate view.
     */
    fun createRateView(context: Context): View?
    fun bindRateView(view: View?)
    fun openRate(context: Context?, from: String?)
    fun openInMusic(context: Context?, path: String?, title: String?, callback: Any?)
    /** The icon shown with the buffering text, or null for none. */
    fun getSloganIcon(): Int?
    /** Which items the player's "More" sheet offers. */
    fun isFavoriteEnabled(): Boolean
    fun isAbRepeatEnabled(): Boolean
    fun isCutEnabled(): Boolean
    fun isSleepTimerEnabled(): Boolean
    fun isShareEnabled(): Boolean
    fun isCastEnabled(): Boolean
    fun isDecoderEnabled(): Boolean
}
