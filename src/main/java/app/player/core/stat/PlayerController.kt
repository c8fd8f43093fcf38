/*
 * Abstract view of a player that the report tasks read from. Subclasses supply the stat, tracks,
 * duration, position, url and decoder, and dataSource and probeResult are set from outside.
 */
package app.player.core.stat

import android.content.Context
import app.player.core.session.VideoStat
import app.player.core.stat.source.PlayDataSource

/** The player as the statistics reports see it. */
abstract class PlayerController(@JvmField val context: Context) {
    @JvmField var dataSource: PlayDataSource? = null
    @JvmField var probeResult: String? = null

    /**
     * May return null; only ProgressReportTask accepts a null VideoStat.
     */
    abstract fun getVideoStat(): VideoStat?
    abstract fun getPlayerType(): Int
    abstract fun getVideoTrack(): String?
    abstract fun getAudioTrack(): String?
    abstract fun getTrackGroup(): String?
    abstract fun getDuration(): Long
    abstract fun getCurrentPosition(): Long
    abstract fun getPlayUrl(): String?
    abstract fun getDecoderType(): Int
}
