package app.player.local

import com.dorverel.transfer.feature.player.ui.model.SiteInfo
import java.io.Serializable

/**
 * A video in the player's play queue, with what the player remembers of it (position, speed,
 * tracks, subtitle). type: 0 a local file, 1 an online video, 2 a YouTube video.
 */
open class VideoInfo2 : Serializable {
    @JvmField var id: String? = null
    @JvmField var path: String? = null
    @JvmField var title: String? = null
    @JvmField var audioPath: String? = null
    @JvmField var thumbnailPath: String? = null
    @JvmField var videoId: String? = null
    var type: Int = 0
    @JvmField var position: Long = 0
    @JvmField var duration: Long = 0
    @JvmField var playSpeed: Float = 1f
    @JvmField var decoderType: Int = 0
    @JvmField var videoMode: Int = 1
    @JvmField var width: Int = 0
    @JvmField var height: Int = 0
    @JvmField var rotationDegrees: Int = 0
    @JvmField var size: Long = 0
    @JvmField var encrypted: Boolean = false
    @JvmField var siteInfo: SiteInfo? = null
    @JvmField var referrer: String = ""
    @JvmField var pageUrl: String = ""
    @JvmField var parseFid: String = ""
    @JvmField var header: String = ""
    @JvmField var source: String? = null
    @JvmField var sourceUrl: String? = null
    @JvmField var captionPath: String? = null
    @JvmField var hasCaption: Boolean = false
    /** The chosen subtitle: an embedded track id, "-1" for none, or an external file's path. */
    @JvmField var subtitleTrack: String? = null
    @JvmField var externalSubtitle: String? = null
    @JvmField var subtitleOffset: Long = 0
    @JvmField var subtitleTextSize: Int = 0
    @JvmField var subtitleTextColor: Int = 0
    @JvmField var audioTrackId: String? = null
    /** Audio sync in ms (the audio track dialog): the sound plays this much later than the picture. */
    @JvmField var audioOffset: Long = 0
    /** In the user's favorites (the "More" sheet's favorite item). */
    @JvmField var favorite: Boolean = false

    /** A video of the app's encrypted (private) folder keeps its name off the cast remote. */
    fun shouldHideName() = encrypted
    @JvmField var watchTime: Long = 0
    @JvmField var lastPlayTime: Long = 0

    fun isLocalFile() = type == 0

    fun isOnline() = type == 1

    fun isYoutube() = type == 2

    /** An online stream with no known end. */
    fun isLive() = isOnline() && duration <= 0

    fun isUsable() = !path.isNullOrEmpty()

    /** Only a local file can be played as audio alone. */
    fun canPlayAsAudio() = isLocalFile() && !path.isNullOrEmpty()

    override fun toString() = "VideoInfo2{path=$path, position=$position, duration=$duration}"
}
