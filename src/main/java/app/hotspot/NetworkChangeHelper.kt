/*
 * Listens for Wi-Fi state and connectivity broadcasts and publishes into networkState whether
 * Wi-Fi is enabled, one second after the last broadcast in a burst. register installs a receiver
 * on the app context. Each broadcast reads the Wi-Fi state into the shared NetworkChangeTask and
 * reschedules it on the main-thread handler, so only the latest reading is published. unregister
 * removes the receiver, cancels any pending publish and resets networkState to false.
 */
package app.hotspot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import app.util.ResourceUtils.appContext
import app.util.AppHelper.logDebug
import app.wifi.WifiControllerFacade
import com.elvino.transfer.base.SafeMutableLiveData

class NetworkChangeHelper {
    /**
     * Set by register and cleared by unregister, which skips unregistering while it is null.
     */
    var receiver: NetworkChangeReceiver? = null
    private val context: Context = appContext()
    /**
     * Uses the main looper, so networkTask runs and writes networkState on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared instance, because removeCallbacks matches this exact object; rescheduling it
     * cancels the earlier pending publish.
     */
    private val networkTask = NetworkChangeTask()

    val networkState = SafeMutableLiveData<Boolean>()

    fun register() {
        receiver = NetworkChangeReceiver()

        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)

        context.registerReceiver(receiver, intentFilter)
    }

    fun unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver)
            receiver = null
        }
        // Cancelled before the reset so that a pending task cannot overwrite the false written
        // next.
        handler.removeCallbacks(networkTask)
        networkState.value = false
    }

    inner class NetworkChangeTask : Runnable {
        var isNetworkChange = false

        override fun run() {
            networkState.value = isNetworkChange
            logDebug("NetworkChangeHelper", "NetworkChangeTask called...isNetworkChange:$isNetworkChange")
        }
    }

    inner class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The Wi-Fi state is read when the broadcast arrives, not when the task runs one
            // second later.
            networkTask.isNetworkChange = WifiControllerFacade.isWifiEnabled()
            // 延迟 1 秒发布，合并短时间内连续到达的广播
            handler.removeCallbacks(networkTask)
            handler.postDelayed(networkTask, 1000)
        }
    }
}
