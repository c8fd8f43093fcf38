/*
 * Each task is a Runnable that builds one analytics event and sends it when run. Track, duration,
 * position and url values are fixed when the task is built. VideoStat fields are read only at run
 * time, so changes made before the task runs are included.
 */
package app.player.core.stat

import android.content.Context
import app.analytics.AnalyticsEvent
import app.player.core.session.VideoStat
import app.player.core.stat.source.PlayDataSource

/**
 * Common fields of every play event: id, source and params from the stat, plus the player type.
 */
private fun playEvent(name: String, stat: PlayStat.Data, playerType: Int) = AnalyticsEvent(name)
    .put("id", stat.id).put("source", stat.source).put("params", stat.params).put("player_type", playerType)

/** Reports that a video started playing. */
class PlayEventReportTask(
    private val dataSource: PlayDataSource, private val stat: PlayStat.Data, private val videoStat: VideoStat,
    private val playerType: Int, private val context: Context, private val videoTrack: String?,
    private val audioTrack: String?, private val trackGroup: String?, private val duration: Long,
    private val position: Long, private val url: String?
) : Runnable {
    override fun run() {
        playEvent("play_event", stat, playerType).put("video_track", videoTrack).put("audio_track", audioTrack)
            .put("track_group", trackGroup).put("duration", duration).put("position", position)
            .put("start_time", videoStat.startTime).put("url", url).send()
    }
}

/** Reports how long a video played. */
class DurationReportTask(
    private val dataSource: PlayDataSource, private val stat: PlayStat.Data, private val videoStat: VideoStat,
    private val playerType: Int, private val context: Context, private val videoTrack: String?,
    private val audioTrack: String?, private val duration: Long, private val position: Long,
    private val url: String?, private val probeResult: String?, private val decoderType: Int
) : Runnable {
    override fun run() {
        // played comes from videoStat.playedDuration at send time, and extra from the built stat.
        playEvent("play_duration", stat, playerType).put("video_track", videoTrack).put("audio_track", audioTrack)
            .put("duration", duration).put("position", position).put("played", videoStat.playedDuration)
            .put("url", url).put("probe", probeResult).put("decoder", decoderType).put("extra", stat.extra).send()
        // Counts one report per run, after the send call. Running the task twice adds 2.
        videoStat.reportCount++
    }
}

/** Reports playback progress: time since the playback started. */
class ProgressReportTask(
    private val dataSource: PlayDataSource, private val stat: PlayStat.Data, private val videoStat: VideoStat?,
    private val playerType: Int, private val context: Context, private val elapsed: Long
) : Runnable {
    override fun run() {
        // Reads no VideoStat field, so this works with a null stat.
        playEvent("play_progress", stat, playerType).put("elapsed", elapsed).send()
    }
}
