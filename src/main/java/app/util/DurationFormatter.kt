package app.util

import app.player.media.util.MediaUtilsKt
import java.util.concurrent.TimeUnit

/** A duration as the app shows it: mm:ss, or hh:mm:ss from an hour on. */
object DurationFormatter {

    @JvmStatic
    fun format(duration: Long, unit: TimeUnit): String = MediaUtilsKt.formatDuration(unit.toMillis(duration))
}
