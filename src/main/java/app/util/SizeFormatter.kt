package app.util

import java.text.DecimalFormat

/** A byte count for display, split into the number and its unit (B, KB, MB, GB). */
object SizeFormatter {
    private val units = arrayOf("B", "KB", "MB", "GB")

    fun format(bytes: Long): Pair<String, String> = formatSize(bytes)

    fun formatSize(bytes: Long): Pair<String, String> {
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return Pair(if (unit == 0) bytes.toString() else DecimalFormat("0.00").format(value), units[unit])
    }
}
