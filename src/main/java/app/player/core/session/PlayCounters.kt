package app.player.core.session

/** Process-wide playback report counters. */
object PlayCounters {
    @JvmField
    var progressReportCount = 0
}
