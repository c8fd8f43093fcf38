package app.util

import android.os.Process
import android.os.SystemClock
import android.util.Log

/** Logs how long after the process start a step of the app's start was reached. */
object StartupTrace {
    @JvmStatic
    fun mark(step: Double) {
        Log.i("StartupTrace", "step $step at ${SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()} ms")
    }
}
