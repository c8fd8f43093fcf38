package app.common.util

import app.common.time.DateFormatter
import java.util.Locale

/** This time in milliseconds as text in the pattern, e.g. "2026.12.17" for "yyyy.MM.dd". */
fun Long.dateFormat(pattern: String, locale: Locale): String = DateFormatter.format(this, pattern, locale)
