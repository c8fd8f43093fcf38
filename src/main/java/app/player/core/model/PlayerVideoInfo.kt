/*
 * A mutable holder of one video's playback settings and state, from paths and size through
 * subtitle style, audio track, decoder, mode and speed to site details. Every field starts empty,
 * zero, false or null, except videoMode 1 and playSpeed 1.
 */
package app.player.core.model

import com.dorverel.transfer.feature.player.ui.model.SiteInfo

/** A stored video as the player takes it (MediaUtilsKt.toPlayerVideo). */
class PlayerVideoInfo {
    @JvmField var id: String = ""
    @JvmField var path: String = ""
    @JvmField var title: String = ""
    /**
     * Null when the video has no separate audio file, as with the other nullable paths.
     */
    @JvmField var audioPath: String? = null
    @JvmField var thumbnailPath: String? = null
    @JvmField var durationTime: Long = 0
    @JvmField var currentPos: Long = 0
    @JvmField var playTime: Long = 0
    @JvmField var size: Long = 0
    @JvmField var width: Int = 0
    @JvmField var height: Int = 0
    @JvmField var rotationDegrees: Int = 0
    @JvmField var subtitlePath: String? = null
    @JvmField var subtitleColor: Int = 0
    @JvmField var subtitleOffset: Long = 0
    @JvmField var subtitleTextSize: Int = 0
    /**
     * Holds either a subtitle id or a path, whichever picked the subtitle.
     */
    @JvmField var selectSubtitleIdOrPath: String? = null
    @JvmField var audioTrackId: String? = null
    @JvmField var decoderType: Int = 0
    @JvmField var videoMode: Int = 1
    /**
     * A multiplier, so 1 plays at normal speed and 1.25 a quarter faster.
     */
    @JvmField var playSpeed: Float = 1f
    @JvmField var encrypted: Boolean = false
    @JvmField var collected: Boolean = false
    @JvmField var loadDetail: Boolean = false
    @JvmField var siteInfo: SiteInfo? = null
    @JvmField var referrer: String? = null
    @JvmField var pageUrl: String? = null
    @JvmField var parseFid: String? = null
    @JvmField var header: String? = null
}
