package app.player.core.session

/** Playback statistics of the current video. */
class VideoStat {
    @JvmField var startTime: Long = 0
    @JvmField var playedDuration: Long = 0
    @JvmField var resumePosition: Long = 0
    @JvmField var reportCount: Long = 0
}
