package app.media.scan

import android.os.Handler
import android.os.Looper

/**
 * Holds a handler on the main thread, for scan results that must reach the UI there.
 */
class MainHandlerHolder {
    val handler = Handler(Looper.getMainLooper())
}
