/*
 * Text helpers that treat null strings as empty, plus direct access to boolean preferences, toasts
 * and error logs.
 */
package app.gen.support.text

import android.content.Context
import android.util.Log
import android.widget.Toast
import app.util.ResourceUtils
import java.io.File

/** Small text helpers for building strings and logs. */
object StringBuilderHelper {

    /**
     * A null start gives an empty builder.
     */
    @JvmStatic
    fun newBuilder(start: String?): StringBuilder = StringBuilder(start ?: "")

    @JvmStatic
    fun startBuilder(start: String?): StringBuilder = newBuilder(start)

    /**
     * A null part counts as empty, e.g. concat(null, "x") gives "x".
     */
    @JvmStatic
    fun concat(a: String?, b: String?): String = (a ?: "") + (b ?: "")

    /**
     * Appends the number in decimal, e.g. ("page", 3) gives "page3".
     */
    @JvmStatic
    fun concatNumber(prefix: String?, number: Int): String = (prefix ?: "") + number

    @JvmStatic
    fun isExistingPath(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /** Reads [key] from prefs [file]; [value] and [name] are the caller's checked argument and its name. */
    @JvmStatic
    fun getBoolean(value: String, name: String, file: String, mode: Int, key: String, default: Boolean): Boolean =
        ResourceUtils.getContext().getSharedPreferences(file, mode).getBoolean(key, default)

    @JvmStatic
    fun putBoolean(value: String, name: String, file: String, mode: Int, key: String, flag: Boolean) {
        // apply saves in the background without blocking the caller.
        ResourceUtils.getContext().getSharedPreferences(file, mode).edit().putBoolean(key, flag).apply()
    }

    @JvmStatic
    fun showToast(resId: Int, context: Context, duration: Int) {
        Toast.makeText(context, resId, duration).show()
    }

    @JvmStatic
    fun logWithCause(e: Throwable, message: StringBuilder, tag: String) {
        // Appends the exception's message to the caller's builder in place, so that builder
        // changes too. A null message adds the text "null".
        Log.e(tag, message.append(e.message).toString(), e)
    }
}
