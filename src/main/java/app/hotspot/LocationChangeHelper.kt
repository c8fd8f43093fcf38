/*
 * Watches location-provider changes and publishes whether location is enabled through
 * locationLiveData, after a 1000 ms debounce on the main thread. Nothing arrives until register is
 * called. Each broadcast rereads the enabled flag, stores it on the shared task and reposts it, so
 * only the last value in a burst is published. unregister detaches the receiver, drops any pending
 * publish and always publishes false.
 */
package app.hotspot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

import app.util.ResourceUtils
import app.util.AppHelper.logDebug
import app.wifi.WifiControllerFacade

import com.elvino.transfer.base.SafeMutableLiveData

class LocationChangeHelper {
    private val context = ResourceUtils.appContext()
    private var locationReceiver: ProvidersChangedReceiver? = null
    val locationLiveData = SafeMutableLiveData<Boolean>()
    private val handler = Handler(Looper.getMainLooper())
    private val locationTask = LocationChangeTask()

    fun register() {
        locationReceiver = ProvidersChangedReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        context.registerReceiver(locationReceiver, intentFilter)
    }

    fun unregister() {
        // Skips unregistering when no receiver is held, so repeated calls do not unregister twice.
        locationReceiver?.let {
            context.unregisterReceiver(locationReceiver)
            locationReceiver = null
        }
        handler.removeCallbacks(locationTask)
        locationLiveData.value = false
    }



    private inner class ProvidersChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The broadcast contents are not read; the value comes from isLocationEnabled at
            // receipt, e.g. off then on within 1000 ms publishes only true.
            val gps = WifiControllerFacade.isLocationEnabled()
            locationTask.locationChanged = gps
            with(locationTask) {
                handler.removeCallbacks(this)
                handler.postDelayed(this, 1000)
            }
        }
    }


    private inner class LocationChangeTask : Runnable {
        var locationChanged = false
        override fun run() {
            locationLiveData.value = locationChanged
            logDebug("LocationChangeHelper", "LocationChangeTask called...isLocationChange:${locationChanged}")
        }
    }

}
