package common.helper

import android.content.Context
import app.analytics.AnalyticsEvent
import app.player.local.VideoInfo2
import app.player.media.util.MediaUtilsKt
import e.a.a.a.a.c.util.MimeTypes
import e.a.a.a.a.c.util.PreferenceStore
import e.a.a.a.a.c.util.ToastUtils
import media.MediaInfo
import player.PlayConfig
import player.util.ExitFlags
import playercore.MediaPlayerProxy
import playercore.MediaSource
import core.subtitle.SubtitleLoader
import java.io.File

/** The presenter's helpers: player prefs, file checks, the core's options and its end report. */
object CommonUtils {

    @JvmStatic
    fun getBoolean(key: String, def: Boolean?) = PreferenceStore.getBoolean2(key, def ?: false)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean?) = PreferenceStore.putBoolean2(key, value ?: false)

    @JvmStatic
    fun isExistingFile(file: File?) = file != null && file.isFile

    @JvmStatic
    fun toYoutubeUrl(id: String?) = "https://m.youtube.com/watch?v=$id"

    @JvmStatic
    fun getYoutubeCoverUrl(id: String?) = "https://img.youtube.com/vi/$id/0.jpg"

    @JvmStatic
    fun isAudioFile(info: VideoInfo2?): Boolean {
        val path = info?.path ?: return false
        return MimeTypes.getMimeType(path).startsWith("audio/")
    }

    /** A local file can be opened when it can be read and is not empty; every format it has is played. */
    @JvmStatic
    fun parseMediaInfo(path: String?, @Suppress("UNUSED_PARAMETER") deep: Boolean, context: Context?): MediaInfo? {
        if (path == null || path.startsWith("content://")) return null
        val file = File(path)
        return MediaInfo(file.canRead() && file.length() > 0, true)
    }

    /** The options the core opens the media with. */
    @JvmStatic
    fun buildCoreOptions(config: PlayConfig): Map<String, Any?> = mapOf(
        "start_position" to config.startPosition,
        "auto_start" to config.autoStart,
        "muted" to config.muted,
        "speed" to config.speed,
        "looping" to (config.loopMode == 0),
        "decoder" to config.decoderType,
        "audio_only" to config.audioMode,
        "urls" to config.urls
    )

    /** Where a subtitle read for the media goes; notify shows it at once. */
    @JvmStatic
    fun buildSubtitleOptions(source: MediaSource?, context: Context?, notify: Boolean) =
        SubtitleLoader.Options(context, notify, source ?: SubtitleLoader.Listener {})

    @JvmStatic
    fun checkBackFlag() = ExitFlags.exiting

    @JvmStatic
    fun isEncryptedPath(path: String?) = path != null && MediaUtilsKt.isNemoEncrypt(path)

    @JvmStatic
    fun showFailure(context: Context?, message: String?) {
        if (message != null) ToastUtils.showToast(message)
    }

    /** Reports how a playback ended and how far it got. */
    @JvmStatic
    fun onPlayerDestroy(config: PlayConfig?, proxy: MediaPlayerProxy?, endType: String) {
        val event = AnalyticsEvent("play_end")
        event.put("end_type", endType)
        event.put("from", config?.from)
        if (proxy != null) {
            event.put("position", proxy.currentPosition)
            event.put("duration", proxy.duration)
        }
        event.send()
    }
}
