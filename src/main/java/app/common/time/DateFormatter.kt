package app.common.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats a time in milliseconds with a date pattern.
 */
object DateFormatter {
    @JvmStatic
    fun format(timeMillis: Long, pattern: String, locale: Locale): String =
        SimpleDateFormat(pattern, locale).format(Date(timeMillis))
}
