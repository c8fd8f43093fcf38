/*
 * A shared Handler on the main looper; anything posted to it runs on the UI thread.
 */
package app.common.env.device.thread

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
}
