package app.common.core.log.error

import android.util.Log

/** Logs a caught error with where it happened. */
object ErrorLogger {
    @JvmStatic
    fun log(where: String, e: Throwable) {
        Log.e("ErrorLogger", where, e)
    }
}
