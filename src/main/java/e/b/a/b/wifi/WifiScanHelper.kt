/*
 * Holds Wi-Fi scan state in a singleton and reads the platform's latest scan results. A
 * WifiScanReceiver kept in receiver handles one broadcast: it logs elapsed time since
 * scanStartTime, publishes the manager's results into scanResults, then unregisters itself.
 * findScanResult and getSignalAndFrequency look up a network by exact SSID, and getBandName labels
 * a frequency.
 */
package e.b.a.b.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import app.util.AppHelper
import app.util.ResourceUtils
import java.util.ArrayList
import java.util.LinkedHashMap

object WifiScanHelper {

    var receiver: WifiScanReceiver? = null
    /**
     * elapsedRealtime milliseconds at scan start; 0 means no timing is pending, and the receiver
     * resets it after logging.
     */
    var scanStartTime: Long = 0L

    val scanResults = MutableLiveData<List<ScanResult>?>()

    val context: Context by lazy {
        ResourceUtils.getContext()
    }
    val wifiManager: WifiManager by lazy {
        context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    fun getStatsParams(): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        map["page_from"] = "sender"
        return map
    }

    @JvmStatic
    fun findScanResult(currentSSID: String): ScanResult? {
        // A null result list is treated as empty; the first entry with an exactly equal SSID
        // string wins.
        return wifiManager.scanResults.orEmpty().firstOrNull {
            it.SSID == currentSSID
        }
    }

    /**
     * Does nothing when receiver is null; clearing it prevents a second unregister, which the
     * platform rejects with IllegalArgumentException.
     */
    fun unregisterReceiver2() {
        receiver?.also {
            context.unregisterReceiver(it)
            receiver = null
            scanResults.value = null
        }
    }

    fun getSignalAndFrequency(currentSSID: String): Pair<Int, Int> {
        val scanResult = findScanResult(currentSSID)
        var signalLevel = -1
        var frequency = -1
        if (scanResult != null) {
            // Maps RSSI onto five levels, 0 to 4; both values stay -1 when the SSID is not found.
            signalLevel = WifiManager.calculateSignalLevel(scanResult.level, 5)
            frequency = scanResult.frequency
        }
        return signalLevel to frequency
    }

    fun getBandName(frequency: Int): String {
        return when {
            // E.g. 2437 yields "24GHz", 5180 yields "5GHz", and 5900 yields "unknown".
            frequency in 2401..2499 -> {
                "24GHz"
            }
            frequency in 4901..5899 -> {
                "5GHz"
            }
            else -> "unknown"
        }
    }

    class WifiScanReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                if (WifiScanHelper.scanStartTime > 0L) {
                    val now = SystemClock.elapsedRealtime()
                    AppHelper.logDebug(
                        "WifiStartScanHelper", "WifiScanReceiver usedTime:${
                            now - WifiScanHelper.scanStartTime
                        }"
                    )
                    WifiScanHelper.scanStartTime = 0L
                }
                // A null list from the manager is published as an empty list.
                WifiScanHelper.scanResults.value = WifiScanHelper.wifiManager.scanResults ?: ArrayList()
            }
            // Runs even for a null intent, so each registration handles at most one broadcast.
            WifiScanHelper.unregisterReceiver2()
        }
    }
}
