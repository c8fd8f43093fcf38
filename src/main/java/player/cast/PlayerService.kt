package player.cast

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dorverel.transfer.feature.player.ui.model.SiteInfo
import app.player.local.VideoInfo2

interface PlayerService {
    /**
     * The context and the returned view may both be null, so callers must handle a missing view.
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
    /**
     * These launchers return a Boolean outcome, and onDone is their completion callback.
     */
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
    /**
     * Rotation may be null, so callers must handle a missing value.
     */
    fun getRotation(): Int?
    fun isActive(): Boolean
    fun getUrl(): String?
    fun getWidth(): Int
    fun getHeight(): Int
    fun markFirstPlay()
}
