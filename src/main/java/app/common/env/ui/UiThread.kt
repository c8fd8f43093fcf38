package app.common.env.ui

import android.os.Handler
import android.os.Looper

/** The main thread's handler, for work that must run on the UI thread. */
object UiThread {
    object Holder {
        @JvmField
        val handler = Handler(Looper.getMainLooper())
    }
}
