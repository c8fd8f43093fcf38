/*
 * Starts and stops a Wi-Fi hotspot on several Android versions and reports each outcome through
 * modelLiveData, using one reused HotspotModel. From Android 8.0 it uses the local-only hotspot
 * API. Asynchronous callbacks finish each start, and the returned reservation is kept so
 * cancelHotspot can close it. On Android 7.1 it only writes the AP configuration, and below that
 * it calls the hidden setWifiApEnabled method by reflection. The state string is shared between
 * calls and callbacks, so a start that completes after a cancel is closed at once. A main-thread
 * handler runs an optional start timeout and a delayed restart after a reservation is closed.
 */
package app.hotspot

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.annotation.RequiresApi

import app.log.AppLogger
import app.nav.holder.InstanceHolder
import app.util.ResourceUtils
import app.util.AppHelper.logDebug
import app.util.AppHelper.logVerbose
import app.util.AppHelper.logWarn

import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.model.HotspotModel

import java.lang.reflect.Method
import java.net.HttpURLConnection
import java.util.UUID

import kotlin.random.Random

/**
 * Usually reached through getInstance so that the reservation, state and LiveData are shared; the
 * constructor itself is public.
 */
class HotspotHelper {
    private val context = ResourceUtils.appContext()
    private val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * Written by startHotspot, cancelHotspot and the hotspot callbacks; onStarted reads it to
     * decide whether to keep or close a newly granted reservation.
     */
    private var state = STATE_CANCEL_HOTSPOT
    /**
     * Reservation held on Android 8.0+; while it is non-null, startHotspot closes it and restarts
     * through restartTask instead of requesting directly.
     */
    private var reservation: WifiManager.LocalOnlyHotspotReservation? = null
    /**
     * Each reservation accepted by onStarted is appended; the list is created on first use and
     * entries are never removed here.
     */
    private val reservations = lazy { ArrayList<WifiManager.LocalOnlyHotspotReservation>() }

    /**
     * One model instance is cleared and refilled for every start or cancel, so observers receive
     * the same object each time with new field values.
     */
    private val model = HotspotModel()
    val modelLiveData = SafeMutableLiveData<HotspotModel>()
    val _modelLiveData get() = modelLiveData

    val handler = Handler(Looper.getMainLooper())
    /**
     * Posted by startHotspot on request and removed as soon as any success, failure or stop is
     * seen, so it fires only if none arrives within 20 seconds.
     */
    val timeoutTask: Runnable = TimeoutTask()
    private val restartTask = RestartTask()
    var timeoutListener: TimeoutListener? = null

    companion object {
        const val STATE_START_HOTSPOT = "STATE_START_HOTSPOT"
        const val STATE_OPEN_HOTSPOT = "STATE_OPEN_HOTSPOT"
        const val STATE_CANCEL_HOTSPOT = "STATE_CANCEL_HOTSPOT"

        const val NAME_START_HOTSPOT = "NAME_START_HOTSPOT"
        const val NAME_START_HOTSPOT_STOP = "NAME_START_HOTSPOT_STOP"
        const val NAME_START_HOTSPOT_SUCCESS = "NAME_START_HOTSPOT_SUCCESS"
        const val NAME_START_HOTSPOT_FAIL = "NAME_START_HOTSPOT_FAIL"
        const val NAME_CANCEL_HOTSPOT = "NAME_CANCEL_HOTSPOT"

        /**
         * Prefix to which createApConfiguration appends four random digits.
         */
        const val KEY_SSID_HEAD = "AndroidShare_"
        const val KEY_PASSWORD = "12345678"

        /**
         * 创建 热点名称 和 热点密码
         *
         * @param ssid     热点名称
         * @param password 热点密码
         */
        fun createApConfiguration(
            ssid: String = KEY_SSID_HEAD,
            password: String = UUID.randomUUID().toString().replace("-", "").take(12)
        ): WifiConfiguration? {
            try {
                // Appends four independent digits from 0 to 9, e.g. draws 3, 0, 7, 1 give
                // "AndroidShare_3071"; leading zeros are kept because each digit is concatenated
                // as text.
                val ssidStr = ssid + Random.nextInt(10) + Random.nextInt(10) + Random.nextInt(10) + Random.nextInt(10)
                return WifiConfiguration().apply {
                    // Clears every flag set first so only the flags chosen below are active.
                    allowedAuthAlgorithms.clear()
                    allowedGroupCiphers.clear()
                    allowedKeyManagement.clear()
                    allowedPairwiseCiphers.clear()
                    allowedProtocols.clear()
                    SSID = ssidStr
                    priority = 40
                    // An empty password gives an open network with key management NONE; otherwise
                    // the password, by default the first 12 hex characters of a dash-free random
                    // UUID, becomes a WPA pre-shared key.
                    if (TextUtils.isEmpty(password)) {
                        allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    } else {
                        preSharedKey = password.also {
                            allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                            allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                            allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                            allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                            allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                            allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                            allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                            allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                            allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                            allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                            status = WifiConfiguration.Status.ENABLED
                        }
                    }
                }
            } catch (e: Exception) {
                logWarn("HotspotHelper", "createWifiConfigToAp: $e")
                e.printStackTrace()
                // Any exception while building yields null, and callers pass that null on
                // unchanged.
                return null
            }
        }

        // Singleton
        @Volatile private var instance: HotspotHelper? = null
        /**
         * Double-checked locking: the volatile field lets the fast path skip the lock, and the
         * second null check inside synchronized stops two racing callers from creating two
         * helpers.
         */
        fun getInstance(): HotspotHelper {
            return instance ?: synchronized(this) {
                instance ?: HotspotHelper().also { instance = it }
            }
        }
    }

    /**
     * Returns false when a failure is seen synchronously, and always on Android 7.1; on Android
     * 8.0+ true only means the request was made, and the real result arrives later through
     * modelLiveData.
     */
    fun startHotspot(isTimeoutTask: Boolean = false): Boolean {
        var isNormal = true
        val config = createApConfiguration()
        if (isTimeoutTask) {
            handler.removeCallbacks(timeoutTask)
            // Removing first re-arms the timeout rather than stacking it, so repeated starts leave
            // one 20000 ms countdown.
            handler.postDelayed(timeoutTask, 20000)
        }
        // Resetting before each attempt keeps fields from an earlier start or cancel out of this
        // result; handleType 100 here and 200 in cancelHotspot tell the two apart.
        model.clear()
        model.sdkVersion = Build.VERSION.SDK_INT
        model.handleType = 100
        AppLogger.flush()
        AppLogger.log(
            name = NAME_START_HOTSPOT,
            message = "hotspot open, android-sdk:${Build.VERSION.SDK_INT}"
        )
        model.wifiConfiguration = config
        // Must be set before the local-only request, because onStarted keeps a reservation only
        // while state is still STATE_START_HOTSPOT.
        state = STATE_START_HOTSPOT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0
            try {
                // With a reservation held, it is closed and the new request waits 550 ms in
                // restartTask; otherwise the request goes out now. The field itself is not cleared
                // here and is replaced only when onStarted runs.
                reservation?.run {
                    close()
                    handler.removeCallbacks(restartTask)
                    handler.postDelayed(restartTask, 550)
                } ?: startLocalOnlyHotspot()
            } catch (e: Exception) {
                // A synchronous failure cancels both pending tasks, publishes a 400 result and
                // returns to the cancelled state.
                handler.removeCallbacks(timeoutTask)
                handler.removeCallbacks(restartTask)
                logWarn("HotspotHelper", "startHotspot: $e")
                model.statusCode = HttpURLConnection.HTTP_BAD_REQUEST
                model.errorMessage = "$e"
                modelLiveData.value = model
                e.printStackTrace()
                state = STATE_CANCEL_HOTSPOT
                isNormal = false
            }
        } else { // below Android 8.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {//Android 7.1
                try {
                    setWifiApConfiguration(config)
                } catch (e: Exception) {
                    logWarn("HotspotHelper", "startHotspot: $e")
                    model.statusCode = HttpURLConnection.HTTP_BAD_REQUEST
                    model.errorMessage = "$e"
                    modelLiveData.value = model
                    e.printStackTrace()
                    AppLogger.log(
                        name = NAME_START_HOTSPOT_FAIL,
                        message = "Android 7.1 hotspot open fail, android-sdk:${Build.VERSION.SDK_INT}"
                    )
                }
                // on Android 7.1 only the configuration is set, the hotspot is not opened here
                handler.removeCallbacks(timeoutTask)
                // No hotspot is started on this path, so the call is reported as abnormal whether
                // or not the configuration was written.
                isNormal = false
            } else {
                try {
                    // Station Wi-Fi is turned off and any running AP is closed without notifying,
                    // so the only result published for this attempt is the success or failure
                    // below.
                    if (wifiManager.isWifiEnabled) {
                        wifiManager.isWifiEnabled = false
                    }
                    closeWifiAp(false)
                    // The configuration is added and saved before the hidden setWifiApEnabled is
                    // looked up and invoked with true; a missing method or a failing call lands in
                    // the catch below.
                    wifiManager.addNetwork(config)
                    wifiManager.saveConfiguration()
                    val method = wifiManager.javaClass.getMethod(
                        "setWifiApEnabled",
                        WifiConfiguration::class.java,
                        java.lang.Boolean.TYPE
                    )
                    method.invoke(wifiManager, config, true)
                    handler.removeCallbacks(timeoutTask)
                    state = STATE_OPEN_HOTSPOT
                    model.statusCode = HttpURLConnection.HTTP_OK
                    modelLiveData.value = model
                    AppLogger.log(
                        name = NAME_START_HOTSPOT_SUCCESS,
                        message = "hotspot open success, android-sdk:${Build.VERSION.SDK_INT}"
                    )
                } catch (e: Exception) {
                    handler.removeCallbacks(timeoutTask)
                    logWarn("HotspotHelper", "startHotspot: $e")
                    model.statusCode = HttpURLConnection.HTTP_BAD_REQUEST
                    model.errorMessage = "$e"
                    modelLiveData.value = model
                    e.printStackTrace()
                    state = STATE_CANCEL_HOTSPOT
                    AppLogger.log(
                        name = NAME_START_HOTSPOT_FAIL,
                        message = "hotspot open fail, android-sdk:${Build.VERSION.SDK_INT}"
                    )
                    isNormal = false
                }
            }
        }
        return isNormal
    }



    /**
     * Cancels the timeout and any queued restart first, so a restart posted by startHotspot cannot
     * reopen the hotspot after this call. Returns false only when closing the AP below Android 8.0
     * fails.
     */
    fun cancelHotspot(isNotify: Boolean = true): Boolean {
        var isNormal = true
        handler.removeCallbacks(timeoutTask)
        handler.removeCallbacks(restartTask)
        model.clear()
        model.sdkVersion = Build.VERSION.SDK_INT
        model.handleType = 200
        AppLogger.log(
            name = NAME_CANCEL_HOTSPOT,
            message = "hotspot close, android-sdk:${Build.VERSION.SDK_INT}"
        )
        // Setting the cancelled state before closing means a reservation that onStarted receives
        // later is closed at once instead of stored.
        state = STATE_CANCEL_HOTSPOT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0
            // Nulling the reservation lets the next startHotspot request directly instead of going
            // through restartTask; with isNotify false the cleared model is not published.
            reservation?.close()
            reservation = null
            if (isNotify) {
                modelLiveData.value = model
            }
        } else { // below Android 8.0
            isNormal = closeWifiAp()
        }
        return isNormal
    }

    fun release() {
        // Logs the current call stack at debug level, cancels the hotspot with notification, then
        // tears down the BLE store held by InstanceHolder.
        logDebug("HotspotHelper", "release called........")
        Thread.currentThread().stackTrace.forEach {
            logDebug("HotspotHelper", "$it")
        }
        cancelHotspot(true)
        // Advertising is stopped before the GATT server's services are cleared and the server
        // closed, then the references are nulled. Connections and subscriptions are cleared even
        // when no advertiser exists, and the holder's store is set to null in every case.
        with (InstanceHolder.getInstance()) {
            val storeUse = store
            storeUse?.let { st ->
                val advertiserUse = st.advertiser
                if (advertiserUse != null) {
                    AppLogger.logBle(
                        name = "NAME_OPEN_GATT_SERVER_CLOSE",
                        message = "GATT server ble close",
                        serverName = st.serverName,
                        serverAddress = st.serverAddress
                    )
                    st.currentDevice = null
                    // stopAdvertising is called only while the store reports active advertising.
                    if (st.isAdvertising) {
                        advertiserUse.stopAdvertising(st.advertiseCallback)
                    }
                    st.gattServer?.clearServices()
                    st.gattServer?.close()
                    st.advertiser = null
                    st.gattServer = null
                }
                st.connections.clear()
                st.subscriptions.clear()
            }
            store = null
        }
    }



    // below Android 8.0
    fun closeWifiAp(isNotify: Boolean = true): Boolean {
        // Disables the AP by invoking the hidden setWifiApEnabled(config, false) by reflection
        // with a throwaway configuration. Any exception, such as the method being absent, makes it
        // return false and is logged after the try.
        var isNormal = true
        var e: Exception? = null
        try {
            val method = wifiManager.javaClass.getMethod(
                "setWifiApEnabled",
                WifiConfiguration::class.java,
                java.lang.Boolean.TYPE
            )
            val wifiConfig = WifiConfiguration().apply {
                allowedAuthAlgorithms.clear()
                allowedGroupCiphers.clear()
                allowedKeyManagement.clear()
                allowedPairwiseCiphers.clear()
                allowedProtocols.clear()
                priority = 0
                SSID = "CloseWifiAp"
                preSharedKey = SSID
                allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
            }
            method.invoke(wifiManager, wifiConfig, false)
            // With isNotify true the model as the caller prepared it is published; startHotspot
            // passes false so that only its own result is emitted.
            if (isNotify) {
                modelLiveData.value = model
            }
        } catch (ec: Exception) {
            isNormal = false
            e = ec
        }

        if (e != null) {
            logWarn("HotspotHelper", "closeWifiAp: $e")
            e.printStackTrace()
        }
        return isNormal
    }


    // Notifies the listener when opening the hotspot takes too long
    private inner class TimeoutTask : Runnable {
        /**
         * Runs on the main looper once the 20 s delay passes; nothing happens if no listener is
         * set.
         */
        override fun run() {
            logDebug("HotspotHelper", "HotspotTimeoutTask called...")
            timeoutListener?.onTimeout()
        }
    }

    interface TimeoutListener {
        fun onTimeout()
    }


    // Starts the local-only hotspot again after the previous reservation was closed
    private inner class RestartTask : Runnable {
        override fun run() {
            // The SDK check guards startLocalOnlyHotspot, which requires Android 8.0; this task is
            // posted only from the Android 8.0 branch of startHotspot.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startLocalOnlyHotspot()
            }
        }
    }


    /**
     * Requests a local-only hotspot; the outcome comes back through one of three callbacks, and
     * each of them cancels the timeout and publishes the shared model.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun startLocalOnlyHotspot() {
        try {
            wifiManager.startLocalOnlyHotspot(object : WifiManager.LocalOnlyHotspotCallback() {
                override fun onFailed(reason: Int) {
                    super.onFailed(reason)
                    handler.removeCallbacks(timeoutTask)
                    logVerbose("HotspotHelper", "Android 8.0 onFailed wifiAp, reason: $reason")
                    AppLogger.log(
                        name = NAME_START_HOTSPOT_FAIL,
                        message = "hotspot open fail, android-sdk:${Build.VERSION.SDK_INT}"
                    )
                    model.statusCode = HttpURLConnection.HTTP_BAD_REQUEST
                    // The platform reason code is stored as text, e.g. reason 2 becomes "2".
                    model.errorMessage = "$reason"
                    modelLiveData.value = model
                    state = STATE_CANCEL_HOTSPOT
                }

                override fun onStarted(res: WifiManager.LocalOnlyHotspotReservation) {
                    super.onStarted(res)
                    handler.removeCallbacks(timeoutTask)
                    // A reservation that arrives while starting is kept, and its platform-chosen
                    // configuration replaces the one built in startHotspot. If the hotspot was
                    // cancelled meanwhile, the reservation is closed at once. In
                    // STATE_OPEN_HOTSPOT it is neither stored nor closed.
                    when (state) {
                        STATE_START_HOTSPOT -> {
                            reservation = res
                            reservations.value.add(res)
                            val config = res.wifiConfiguration
                            logVerbose("HotspotHelper", "startHotspot: " + "Android 8.0 onStarted wifiAp ssid: ${config.SSID}")
                            AppLogger.log(
                                name = NAME_START_HOTSPOT_SUCCESS,
                                message = "hotspot open success, android-sdk:${Build.VERSION.SDK_INT}"
                            )

                            state = STATE_OPEN_HOTSPOT
                            model.statusCode = HttpURLConnection.HTTP_OK
                            model.wifiConfiguration = config
                            modelLiveData.value = model
                        }
                        STATE_CANCEL_HOTSPOT -> {
                            res.close()
                        }
                    }
                }

                override fun onStopped() {
                    super.onStopped()
                    handler.removeCallbacks(timeoutTask)
                    logVerbose("HotspotHelper", "Android 8.0 onStopped wifiAp")
                    AppLogger.log(
                        name = NAME_START_HOTSPOT_STOP,
                        message = "hotspot stop, android-sdk:${Build.VERSION.SDK_INT}"
                    )
                    // Any stop, including one not requested through cancelHotspot, publishes 500
                    // with "onStopped" and returns to the cancelled state; the reservation field
                    // is left as it is.
                    model.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR
                    model.errorMessage = "onStopped"
                    modelLiveData.value = model
                    state = STATE_CANCEL_HOTSPOT
                }
            }, null)
        } catch (e: Exception) {
            // Exceptions thrown by the request itself are handled like onFailed, with a 400 result
            // and the cancelled state.
            handler.removeCallbacks(timeoutTask)
            logWarn("HotspotHelper", "startHotspot: $e")
            model.statusCode = HttpURLConnection.HTTP_BAD_REQUEST
            model.errorMessage = "$e"
            modelLiveData.value = model
            e.printStackTrace()
            state = STATE_CANCEL_HOTSPOT
        }
    }

    fun getWifiApConfiguration(): WifiConfiguration? {
        // Reads the AP configuration through the hidden getWifiApConfiguration method; any lookup,
        // invocation or cast failure returns null.
        try {
            val getMethod: Method = wifiManager.javaClass.getMethod("getWifiApConfiguration")
            return getMethod.invoke(wifiManager) as WifiConfiguration
        } catch (e: Exception) {
            logWarn("HotspotHelper", "getWifiApConfiguration: $e")
            e.printStackTrace()
        }
        return null
    }

    fun setWifiApConfiguration(config: WifiConfiguration?): Boolean {
        // Returns the boolean from the hidden setter, or false when lookup, invocation or the cast
        // fails.
        var isConfig = false
        try {
            val getMethod: Method =
                wifiManager.javaClass.getMethod("setWifiApConfiguration", WifiConfiguration::class.java)
            isConfig = getMethod.invoke(wifiManager, config) as Boolean
        } catch (e: Exception) {
            logWarn("HotspotHelper", "setWifiApConfiguration: $e")
            e.printStackTrace()
        }
        return isConfig
    }

    fun getWifiApState(): Boolean {
        // Starts at 14 so that a failed lookup or call yields false; the result is true only when
        // the reflected value is exactly 13.
        var tmp = 14
        try {
            val getMethod: Method = wifiManager.javaClass.getMethod("getWifiApState")
            tmp = getMethod.invoke(wifiManager) as Int
            logVerbose("HotspotHelper", "WifiApState: $tmp")
        } catch (e: Exception) {
            logWarn("HotspotHelper", "getWifiApState: $e")
            e.printStackTrace()
        }
        return tmp == 13
    }


}
