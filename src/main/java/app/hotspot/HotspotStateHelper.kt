/*
 * Tracks the Wi-Fi AP state from broadcasts and publishes it through apStateLiveData, debounced on
 * the main thread. ApStateReceiver stores each reported value in the shared apState and
 * reschedules apStateRunnable, which publishes whatever value is current when it finally runs.
 */
package app.hotspot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper

import app.util.AppHelper.logDebug

import com.elvino.transfer.base.SafeMutableLiveData

object HotspotStateHelper {
    private var apState = 0

    var apStateReceiver: ApStateReceiver? = null
    val apStateLiveData = SafeMutableLiveData<Int>()
    val _apStateLiveData get() = apStateLiveData

    val handler = Handler(Looper.getMainLooper())
    val apStateRunnable = ApStateUpdater()

    class ApStateUpdater : Runnable {
        override fun run() {
            logDebug("HotspotStateHelper", "currentApState:${apState}")
            with(_apStateLiveData) {
                value = apState
            }
        }
    }


    class ApStateReceiver() : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action

            if (context != null && intent != null && "android.net.wifi.WIFI_AP_STATE_CHANGED" == action) {
                // A missing extra reads as 0. Each broadcast reposts the publish 2000 ms out, so
                // states at 0 ms and 500 ms publish only the second, at 2500 ms.
                val state: Int = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
                logDebug("HotspotStateHelper", "apState:${state}")
                apState = state
                // publish the state only once it has stopped changing
                with(apStateRunnable) {
                    handler.removeCallbacks(this)
                    handler.postDelayed(this, 2000)
                }
            }

        }
    }

}
