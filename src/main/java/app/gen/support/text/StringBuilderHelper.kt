package app.gen.support.text

import android.util.Log
import java.io.File

/** Small text helpers for building strings and logs. */
object StringBuilderHelper {

    @JvmStatic
    fun newBuilder(start: String?): StringBuilder = StringBuilder(start ?: "")

    @JvmStatic
    fun startBuilder(start: String?): StringBuilder = newBuilder(start)

    @JvmStatic
    fun concat(a: String?, b: String?): String = (a ?: "") + (b ?: "")

    @JvmStatic
    fun concatNumber(prefix: String?, number: Int): String = (prefix ?: "") + number

    @JvmStatic
    fun isExistingPath(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    @JvmStatic
    fun logWithCause(e: Throwable, message: StringBuilder, tag: String) {
        Log.e(tag, message.append(e.message).toString(), e)
    }
}
