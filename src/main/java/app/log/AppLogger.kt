package app.log

import android.os.SystemClock
import android.util.Log
import android.widget.TextView
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.model.LogStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The transfer log: each step of a connection (hotspot, Bluetooth, Wi-Fi) becomes a timestamped
 * line in Logcat and in the collected log that the debug views show and the log file receives.
 */
object AppLogger {

    private const val TAG = "AppLogger"
    private val lines = ArrayList<String>()

    /** The latest collected line, for the log view. */
    val logStatusLiveData = SafeMutableLiveData<LogStatus?>()

    /** The latest debug status, for the debug view. */
    val debugStatusLiveData = SafeMutableLiveData<String?>()

    val defaultLogger = Logger()

    class Logger {
        private val format = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH)

        fun formatTimestamp(timeMillis: Long): String = synchronized(format) { format.format(Date(timeMillis)) }

        fun log(tag: String = TAG, message: String = "") {
            Log.i(tag, message)
            addLine("$tag: $message")
        }
    }

    /** One event of a connection step; every argument but the event's name is optional. */
    fun log(
        name: String = "", message: String = "", eventName: String = name, desc: String = message,
        type: String? = null, extra: String? = null, status: Any? = null, elapsedRealtime: Long = 0,
        scanCount: Int = 0, signLevel: Int = 0, frequency: Int = 0
    ) {
        val text = StringBuilder(eventName)
        if (desc.isNotEmpty()) text.append(' ').append(desc)
        if (type != null) text.append(" type=").append(type)
        if (extra != null) text.append(" extra=").append(extra)
        if (status != null) text.append(" status=").append(status)
        if (elapsedRealtime > 0) text.append(" used=").append(SystemClock.elapsedRealtime() - elapsedRealtime).append("ms")
        if (scanCount > 0) text.append(" scans=").append(scanCount)
        if (signLevel != 0) text.append(" level=").append(signLevel)
        if (frequency != 0) text.append(" frequency=").append(frequency)
        defaultLogger.log(TAG, text.toString())
    }

    /** A Bluetooth (GATT server) event, with the server's name and address. */
    fun logBle(name: String, message: String, serverName: String? = null, serverAddress: String? = null) =
        log(name = name, message = message, extra = listOfNotNull(serverName, serverAddress).joinToString(" ").ifEmpty { null })

    fun addLog(name: String, message: String, tag: String? = null) = log(name = name, message = message, type = tag)

    /** Shows the message in the log view, if there is one. */
    fun showLogCollectSource(message: String?, view: TextView?) {
        view?.text = message
    }

    private fun addLine(line: String) {
        val stamped = defaultLogger.formatTimestamp(System.currentTimeMillis()) + " " + line
        synchronized(lines) { lines.add(stamped) }
        logStatusLiveData.postValue(LogStatus(stamped))
    }

    /** Writes the collected lines to the log file, if it is set, and starts a new collection. */
    fun flush() {
        val file = LogFileHolder.logFile
        val pending = synchronized(lines) { ArrayList(lines).also { lines.clear() } }
        if (file != null && pending.isNotEmpty()) {
            try {
                file.parentFile?.mkdirs()
                file.appendText(pending.joinToString("\n", postfix = "\n"))
            } catch (e: Exception) {
                Log.w(TAG, "log file not written", e)
            }
        }
    }

    fun flushLogs() = flush()

    fun closeLogs() = flush()

    fun clearLogs() {
        synchronized(lines) { lines.clear() }
    }

    /** The collected lines, for the sender's log view. */
    val logStringBuffer: StringBuilder
        get() = StringBuilder(synchronized(lines) { lines.joinToString("\n") })

    /** Shows a status line in the log view. */
    fun updateStatus(text: String?, view: TextView?) = showLogCollectSource(text, view)

    /** Marks the start of a connect attempt in the collected lines. */
    fun markConnecting() = defaultLogger.log(TAG, "connecting...")

    /** Ends the collection: the lines go to the log file. */
    fun stopRecording() = flush()
}
