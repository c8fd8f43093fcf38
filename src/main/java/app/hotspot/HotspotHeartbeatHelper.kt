/*
 * Polls whether a Wi-Fi hotspot is open on a background HandlerThread and reports the result
 * through two LiveData fields. A single HeartbeatTask calls isHotspotOpen with three pings. While
 * the hotspot is open and the task is active, it reposts itself every 3 seconds. When the hotspot
 * is closed, it posts to the closed LiveData and reschedules only if keepRunning is set.
 * isHotspotOpen checks HotspotHelper's AP state first, then pings a local 192.168.43 address, then
 * falls back to comparing SSIDs. scheduleHeartbeat starts polling and stopHeartbeat cancels it and
 * clears the shared state.
 */
package app.hotspot

import android.os.Handler
import android.os.HandlerThread
import com.elvino.transfer.base.SafeMutableLiveData
import app.main.modules.base.support.util.LazyUtils
import app.log.AppLogger
import app.util.AppHelper
import java.net.NetworkInterface
import java.util.Enumeration

object HotspotHeartbeatHelper {

    private  val heartbeatThread = HandlerThread("hotspot-heartbeat-thread", android.os.Process.THREAD_PRIORITY_BACKGROUND)

    /**
     * The thread must start before the handler field below is initialized, because getLooper
     * returns null for a thread that was never started, and object initializers run in declaration
     * order.
     */
    init {
        heartbeatThread.start()
    }

    private val handler = Handler(heartbeatThread.looper)

    private val heartbeatTaskLazy = LazyUtils.newAppUnSafeLazy { HeartbeatTask() }

    val wifiApClosedLiveData = SafeMutableLiveData<Boolean>()
    val wifiApOpenLiveData = SafeMutableLiveData<Boolean>()

    /**
     * Read only when the hotspot is closed: true keeps polling every 3 seconds, false lets the
     * heartbeat end.
     */
    var keepRunning: Boolean = false

    private class HeartbeatTask : Runnable {
        var lastOpenState = false
        var active = false
        override fun run() {
            val isOpen = isHotspotOpen(3)
            AppHelper.logDebug("HotspotHeartbeatHelper", "isOpenWifiAp:$isOpen")

            // The open state is posted only on a change; because lastOpenState starts false, the
            // first open result posts true and the first closed result posts nothing here.
            if (isOpen != lastOpenState) wifiApOpenLiveData.postValue(isOpen)

            if (isOpen) {
                if (active) {
                    // Removing before reposting keeps at most one pending copy of the task on the
                    // handler.
                    handler.removeCallbacks(this)
                    handler.postDelayed(this, 3_000)
                }
            } else {
                // Clearing the baseline makes the next SSID fallback record a fresh SSID.
                lastSsid = ""
                wifiApClosedLiveData.postValue(true)
                if (keepRunning) {
                    scheduleHeartbeat(3_000)
                } else {
                    AppHelper.logDebug("HotspotHeartbeatHelper", "hotspot heartbeat close...")
                }
            }
            lastOpenState = isOpen

        }

    }

    /**
     * Baseline SSID for the fallback in isHotspotOpen; an empty value means the next check stores
     * the current SSID.
     */
    private var lastSsid: String = ""

    private fun getHeartbeatTask() = heartbeatTaskLazy.value

    fun scheduleHeartbeat(afterMills: Long) {
        // Removing any pending run first means repeated calls only restart the delay.
        lastSsid = ""
        getHeartbeatTask().active = true
        handler.removeCallbacks(getHeartbeatTask())
        handler.postDelayed(getHeartbeatTask(), afterMills)
    }

    fun stopHeartbeat() {
        getHeartbeatTask().active = false
        getHeartbeatTask().lastOpenState = false
        handler.removeCallbacks(getHeartbeatTask())
        // Clearing the values keeps observers from receiving a stale result after a stop.
        wifiApClosedLiveData.value = null
        wifiApOpenLiveData.value = null
        lastSsid = ""
    }

    fun isWifiApOpen(pingCount: Int): Boolean {
        // A true AP state is returned as is; the interface scan and ping run only when it reports
        // closed.
        var isOpen = HotspotHelper.getInstance().getWifiApState()

        AppLogger.defaultLogger.log(tag = "isCurrentWifiApOpen", message = "isOpenWifiAp:$isOpen")

        if (!isOpen) {
            var ipAddress = ""

            val interfaces: Enumeration<NetworkInterface>? = try {
                NetworkInterface.getNetworkInterfaces()
            } catch (e: Exception) {
                null
            }
            if (interfaces != null) {
                try {
                    loop@ while (interfaces.hasMoreElements()) {
                        val element = interfaces.nextElement() ?: continue
                        val addresses = element.inetAddresses ?: continue
                        while (addresses.hasMoreElements()) {
                            val address = addresses.nextElement() ?: continue
                            if (address.isSiteLocalAddress) {
                                ipAddress = address.hostAddress ?: ""
                                if (ipAddress.startsWith("192.168.43")) {
                                    break@loop
                                }
                            }
                        }

                    }
                } catch (e: Exception) {
                }
            }

            var isOpenWifiAp = false
            if (ipAddress.isNotBlank()) {
                if (ipAddress.startsWith("192.168.43")) {
                    // The hotspot counts as open when its own address answers a ping
                    val runtime = Runtime.getRuntime()
                    var ipProcess: Process? = null
                    try {
                        ipProcess = runtime.exec("ping -c $pingCount $ipAddress")
                        // An exit status of 0 means ping got replies; waitFor blocks the calling
                        // thread until ping ends.
                        isOpenWifiAp = ipProcess.waitFor() == 0
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Streams are closed and the process destroyed even when exec or waitFor
                        // throws.
                        ipProcess?.let {
                            try {
                                it.inputStream.close()
                                it.errorStream.close()
                                it.outputStream.close()
                            } catch (e: Exception) {
                            }
                            it.destroy()
                        }
                    }
                    isOpen = isOpenWifiAp
                }
            }



            AppLogger.defaultLogger.log(tag = "isCurrentWifiApOpen", message = "ipAddress:$ipAddress ,isOpenWifiAp:$isOpen")

        }
        return isOpen
    }


    fun isHotspotOpen(pingCount: Int): Boolean {


        val isOpenWifiAp1 = isWifiApOpen(pingCount)

        if (isOpenWifiAp1) return true

        // Fallback: with an empty baseline, a first SSID of "AndroidShare_1" is stored and true is
        // returned; a later "Home" returns false until the baseline is reset.
        val currentSSID = WifiConnectHelper.getCurrentSsid() ?: ""
        if (lastSsid.isBlank()) {
            lastSsid = currentSSID
        }

        AppLogger.defaultLogger.log(tag = "isHotspotOpenState", message = "currentSSID:$currentSSID ,currentSSID30:$lastSsid")

        return currentSSID.startsWith("AndroidShare_") && currentSSID == lastSsid

    }

}
