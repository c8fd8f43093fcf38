package shared.app.core.feature.tvcast.util

import app.player.media.util.MediaUtilsKt

/** A cast position in ms, shown as the player shows durations. */
object TimeFormatter {
    fun format(ms: Long): String = MediaUtilsKt.formatDuration(ms)
}
