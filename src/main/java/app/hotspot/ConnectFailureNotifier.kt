/*
 * Holds a switch, an error code and a runnable that passes that code to
 * WifiConnectHelper.connectFail; with the switch on under API 29 or above, connectFail skips its
 * failure log.
 */
package app.hotspot

import android.os.Build
import android.os.Handler
import android.os.Looper

object ConnectFailureNotifier {

    var enabled = false

    var errorCode = e.t.b.j.a_2.ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION

    val handler = Handler(Looper.getMainLooper())

    val failureRunnable = Runnable {
        WifiConnectHelper.getInstance().connectFail(errorCode)
    }

    val isAndroid10Enabled: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && enabled


}
