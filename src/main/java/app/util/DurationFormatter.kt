package app.util

import java.util.Locale
import java.util.concurrent.TimeUnit

/** A media length as the rows show it: "m:ss", or "h:mm:ss" from an hour on. */
object DurationFormatter {

    fun format(duration: Long, unit: TimeUnit): String? {
        if (duration < 0) return null
        val seconds = unit.toSeconds(duration)
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%d:%02d", m, s)
    }
}
