/*
 * Tracks one Wi-Fi join to a hotspot and publishes the outcome through LiveData. connect() stores
 * the target and starts the join; WifiConnectionListener then fills wifiConnectModel and schedules
 * checkWifiStatus, which confirms success by SSID and calls connectSuccess. A registered broadcast
 * receiver also schedules that check on Wi-Fi changes, which is how a join made by hand in system
 * settings is caught. Failures go through connectFail, which posts a STATUS_FAIL model and still
 * starts peer discovery at the DHCP server address. The shared state is apiStatus, connectState
 * and the isHandlingConnect gate, with checks run on a main-looper handler.
 */
package app.hotspot

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import e.b.a.b.wifi.WifiScanHelper
import app.config.DebugConfig
import app.log.AppLogger
import app.transfer.FileTransferManager
import app.util.AppHelper
import app.util.ResourceUtils
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.model.WifiConnectModel
import com.thanosfisherman.wifiutils.WifiUtils

@SuppressLint("MissingPermission")
class WifiConnectHelper {
    /**
     * Incremented on every connectFail call, including those that return early, and not reset
     * anywhere in this class.
     */
    var connectErrorCount: Int = 0
    private val context: Context = ResourceUtils.getAppContext()
    /**
     * Working model filled by WifiConnectionListener.a(); checkWifiStatus reads its status and
     * wifiName, and connectSuccess copies its serverIp before clearing it.
     */
    val wifiConnectModel: WifiConnectModel =
        WifiConnectModel()
    /**
     * Outcome of each join: connectSuccess sets a STATUS_SUCCESS model, connectFail posts a
     * STATUS_FAIL one, resetState sets null.
     */
    private val connectModelLiveData: Lazy<SafeMutableLiveData<WifiConnectModel>> =
        lazy(ConnectModelLiveDataFactory.INSTANCE)
    /**
     * State events set by NetworkAvailabilityListener; resetState sets it to null.
     */
    private val connectStateLiveData: Lazy<SafeMutableLiveData<e.t.b.c>> =
        lazy(ConnectStateLiveDataFactory.INSTANCE)
    private val connectionListener: Lazy<WifiConnectionListener> =
        lazy { WifiConnectionListener() }
    private val networkListener: Lazy<NetworkAvailabilityListener> =
        lazy { NetworkAvailabilityListener() }
    private val callbackAdapter: Lazy<ConnectCallbackAdapter> =
        lazy { ConnectCallbackAdapter() }
    /**
     * Whether Wi-Fi is on or enabling, refreshed on every checkWifiStatus run; it is a plain
     * MutableLiveData written with value=, so writers must be on the main thread.
     */
    private val statusLiveData: Lazy<MutableLiveData<Boolean>> =
        lazy(MutableLiveDataFactory.INSTANCE)
    /**
     * Target from connect(); connectSuccess and connectFail copy it into the published model, and
     * resetState blanks it.
     */
    private var wifiName = ""
    private var wifiPwd = ""
    /**
     * Start of the current join in elapsedRealtime milliseconds, reset by connect() and used for
     * the elapsed times in success and failure logs.
     */
    var connectStartTime = SystemClock.elapsedRealtime()
    /**
     * Main-looper handler, so every scheduled checkWifiStatus runs on the main thread.
     */
    private val handler: Lazy<Handler> = lazy(MainHandlerFactory.INSTANCE)
    /**
     * A single Runnable instance, so scheduleWifiCheck can cancel the pending check by identity
     * before posting again.
     */
    private val wifiCheckTask = lazy { WifiCheckTask() }
    private var checkDelayMs = 60000L
    var scanCount = 0
    private val wifiUtils = lazy(WifiUtilsFactory.INSTANCE)


    companion object {

        @Volatile
        private var instance: WifiConnectHelper? = null

        @JvmStatic
        fun getInstance(): WifiConnectHelper {
            // Double-checked locking: the volatile read skips the lock once set, and the second
            // check inside the lock stops two threads from each building an instance, which would
            // register the broadcast receiver twice.
            return instance ?: synchronized(this) {
                instance ?: WifiConnectHelper().also {
                    instance = it
                }
            }
        }

        /** The SSID of the Wi-Fi this phone is on, blank when none. */
        val connectedSsid: String? get() = getCurrentSsid()

        @JvmStatic
        fun getCurrentSsid(): String {
            val context = ResourceUtils.getAppContext()
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo

            // The primary SSID is used only once the supplicant reports COMPLETED; otherwise it
            // starts blank. Example: a reported ssid of "Home" with its quotes gives Home, and
            // <unknown ssid> gives blank.
            var ssid = if (wifiInfo.supplicantState == SupplicantState.COMPLETED) {
                val ssid = wifiInfo.ssid
                val ssidClear = ssid.replace("\"", "").replace("\"", "")
                if (ssidClear == "<unknown ssid>") {
                    ""
                } else {
                    ssidClear
                }
            } else {
                ""
            }
            // Fallback on API 26 and above. extraInfo gets the same quote stripping as above.
            if (ssid.isBlank() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connManager.activeNetworkInfo
                // Only a connected active network is used; with none, the blank value is returned.
                if (networkInfo != null && networkInfo.isConnected) {
                    ssid = (networkInfo.extraInfo ?: "").replace("\"", "")
                }
            }
            return ssid
        }

        // Collapses bursts into one check: each call cancels the pending task and reposts it, so
        // calls at 0 ms and 100 ms with a 200 ms delay give a single check at 300 ms.
        fun scheduleWifiCheck(helper: WifiConnectHelper, delay: Long) {
            AppHelper.logVerbose("WifiConnectHelper", "handleWifiChangeTask delay = $delay")
            helper.handler.value.removeCallbacks(helper.wifiCheckTask.value)
            helper.handler.value.postDelayed(helper.wifiCheckTask.value, delay)
        }

    }

    /**
     * Gate for checkWifiStatus: it starts true, so checks act on nothing until clearHandleFlag
     * (called by connect) clears it; connectSuccess sets it back to true.
     */
    var isHandlingConnect = true
    var connectTag = ""
    var serverIp = ""
    /**
     * Set to CONNECT_API_CONNECTING by connect() and back to CONNECT_API_DEFAULT on success,
     * failure or reset; checkWifiStatus picks its branch from it.
     */
    var apiStatus = "CONNECT_API_DEFAULT"

    /**
     * Goes DEFAULT to CONNECTING in connect(), to SUCCESS in the join callback, to FAIL in
     * connectFail; isConnecting reads it and resetState restores DEFAULT.
     */
    var connectState = "CONNECT_STATE_DEFAULT"

    init {
        checkDelayMs = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            30000L
        } else {
            60000L
        }

        // Registered on the app context for Wi-Fi state, network state and connectivity
        // broadcasts; each construction registers one more receiver.
        val receiver = WifiBroadcastReceiver()
        val intentFilter = IntentFilter().apply {
            addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        context.registerReceiver(receiver, intentFilter)
        WifiUtils.s = true
    }

    inner class WifiCheckTask : Runnable {
        override fun run() {
            checkWifiStatus()
        }
    }

    inner class WifiBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            AppHelper.logDebug("WifiConnectHelper", "WifiBroadcastReceiver called...$networkInfo ,type:${networkInfo?.type}")
            // Only Wi-Fi as the active network schedules a check, 200 ms out; a null network or
            // any other type does nothing.
            if (networkInfo?.type == ConnectivityManager.TYPE_WIFI) {
                scheduleWifiCheck(this@WifiConnectHelper, 200L)
            }
        }
    }

    fun checkWifiStatus() {
        val wifiEnable: Boolean = isWifiEnabled()
        // Published on every run, even when the gate below is closed.
        statusLiveData.value.value = wifiEnable
        val currentSSID = getCurrentSsid()
        AppHelper.logDebug("WifiConnectHelper", "currentSSID:$currentSSID")
        // Nothing more happens unless Wi-Fi is on and isHandlingConnect has been cleared.
        if (wifiEnable && !isHandlingConnect) {
            val tagSSID = wifiConnectModel.wifiName
            AppLogger.log(
                eventName = "NAME_WIFI_CONNECT_CHANGE",
                desc = "wifi available, current SSID:$currentSSID, tag SSID:$tagSSID",
                type = connectTag
            )
            // DEFAULT accepts any current SSID starting with AndroidShare_, as after a manual
            // join; CONNECTING waits for the join callback to have marked the model as successful.
            when (apiStatus) {
                "CONNECT_API_DEFAULT" -> {
                    //systemSetting 开启wifi手动连接
                    if (currentSSID.startsWith("AndroidShare_")) {
                        AppLogger.log(eventName = "NAME_WIFI_CONNECT_SUCCESS_MANUAL", desc = "", extra = currentSSID, elapsedRealtime = connectStartTime, type = tagSSID, status = wifiConnectModel.status, scanCount = scanCount)
                        // Joined by hand: the receiver is the DHCP server, read as WifiConnectionListener reads it.
                        val serverAddress = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).dhcpInfo.serverAddress
                        wifiConnectModel.serverIp = (0 until 4).joinToString(".") { ((serverAddress shr it * 8) and 0xFF).toString() }
                        connectSuccess(currentSSID, "manual_connect")
                    }
                }

                "CONNECT_API_CONNECTING" -> {
                    // app代码中开启的连接的，监听到wifi直连改变，那就认定是成功了
                    //确保当前连接的wifi名跟使用我们的名字一致，否则可能会出现连接到其他wifi的情况
                    if (wifiConnectModel.status == "STATUS_SUCCESS") {
                        // Blank names never count as a match. Once connectSuccess sets
                        // isHandlingConnect to true and apiStatus to DEFAULT, later checks stop at
                        // the gate above.
                        if (currentSSID.isNotBlank() && tagSSID.isNotBlank() && currentSSID == tagSSID) {
                            connectSuccess(currentSSID, "app_connect")
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the target, tags and all three LiveData values but leaves isHandlingConnect and
     * connectErrorCount as they are; the value= writes mean it must run on the main thread.
     */
    fun resetState() {
        apiStatus = "CONNECT_API_DEFAULT"
        connectState = "CONNECT_STATE_DEFAULT"
        wifiName = ""
        wifiPwd = ""
        connectTag = ""
        serverIp = ""
        wifiConnectModel.clear()
        getConnectModelLiveData().value = null
        getConnectStateLiveData().value = null
        statusLiveData.value.value = null
    }

    fun clearHandleFlag() {
        if (DebugConfig.isDebug()) {
            AppHelper.logDebug("WifiConnectHelper", "clearIsHandleWifiConnect called........")
        }
        isHandlingConnect = false
    }

    /** Set when the user is sent to join the hotspot by hand from the system Wi-Fi settings. */
    var pendingFlag = false

    /** Lets a WLAN-range peer count as connectable before the Wi-Fi join is confirmed. */
    var ignoreWlanState = false

    /** Joins the receiver's hotspot; the result arrives in getConnectModelLiveData(). */
    fun connect(ssid: String, pwd: String) {
        wifiName = ssid
        wifiPwd = pwd
        connectTag = ssid
        connectStartTime = SystemClock.elapsedRealtime()
        apiStatus = "CONNECT_API_CONNECTING"
        connectState = "CONNECT_STATE_CONNECTING"
        // The gate opens before the join starts, so a check scheduled by the join's broadcasts can
        // confirm it.
        clearHandleFlag()
        getWifiUtils().connectWith(ssid, pwd, connectionListener.value)
    }

    /** Stops the pending join and forgets it. */
    fun disconnect() {
        getWifiUtils().b()
        resetState()
    }

    fun isConnecting(): Boolean {
        return connectState == "CONNECT_STATE_CONNECTING"
    }

    fun isManualConnectSuccess(): Boolean {
        val enable: Boolean = isWifiEnabled()
        val currentSSID = getCurrentSsid()
        // Same test as the manual branch of checkWifiStatus, but it only reads state and publishes
        // nothing.
        val isSuccess =
            enable && !isHandlingConnect && apiStatus == "CONNECT_API_DEFAULT" && currentSSID.startsWith(
                "AndroidShare_"
            )
        if (isSuccess) {
            AppHelper.logDebug("WifiConnectHelper", "isManualConnectSuccess:$isSuccess")
        }
        return isSuccess
    }

    fun isWifiEnabled(): Boolean {
        val wifiMgr = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // A radio that is still enabling counts as on.
        return wifiMgr.isWifiEnabled || wifiMgr.wifiState == WifiManager.WIFI_STATE_ENABLING
    }

    fun connectSuccess(wifiSSID: String, reason: String) {
        // The cast holds because WifiUtilsFactory builds a WifiUtils.
        val wifiUtil = getWifiUtils() as WifiUtils
        wifiUtil.b()
        // Closing the gate and returning apiStatus to DEFAULT stop later broadcasts from reporting
        // this join again.
        isHandlingConnect = true
        apiStatus = "CONNECT_API_DEFAULT"
        connectStarted = true
        val cM = WifiConnectModel()
        // After resetState no target is stored, as on a manual join, so the SSID seen on the
        // network names it instead.
        cM.wifiName = if (wifiName.isNotBlank()) wifiName else wifiSSID
        cM.wifiPwd = wifiPwd
        cM.status = "STATUS_SUCCESS"
        cM.connectType = reason
        // serverIp is copied into the new model before wifiConnectModel is cleared.
        cM.serverIp = wifiConnectModel.serverIp
        wifiConnectModel.clear()
        // Set with value=, unlike connectFail's postValue; from checkWifiStatus it runs on the
        // main-looper handler.
        getConnectModelLiveData().value = cM
        // Whole seconds: 4500 ms elapsed gives 4.
        val cntTime = (SystemClock.elapsedRealtime() - connectStartTime) / 1000
        // The current connection's RSSI is bucketed into 5 levels, 0 through 4.
        val signalLevel =
            WifiManager.calculateSignalLevel(
                WifiScanHelper.wifiManager.connectionInfo.rssi,
                5,
            )
        val frequency =
            WifiScanHelper.wifiManager.connectionInfo.frequency
        val frequencyText = WifiScanHelper.getBandName(frequency)
        AppHelper.logDebug(
            "WifiConnectHelper",
            "connect success...wifiName:$wifiSSID ,signalLevel:$signalLevel ,frequency:$frequency ,frequencyText:$frequencyText",
        )

        AppLogger.log(eventName = "NAME_WIFI_CONNECT_SUCCESS", desc = "${cM.wifiName} wifi connect success! SSID:$wifiSSID , $cntTime s....$reason",
                      extra = reason, elapsedRealtime = connectStartTime, type = connectTag, status = serverIp, signLevel = signalLevel, frequency = frequency, scanCount = scanCount)
    }

    private var connectStarted = false

    /**
     * Can be called from any thread, since the result goes out through postValue; it returns
     * apiStatus to DEFAULT and sets connectState to FAIL.
     */
    fun connectFail(wifiConnectionErrorCode: e.t.b.j.a_2) {
        val cM = WifiConnectModel()
        cM.wifiName = wifiName
        cM.wifiPwd = wifiPwd
        cM.status = "STATUS_FAIL"
        cM.connectionErrorCode = wifiConnectionErrorCode
        wifiConnectModel.clear()
        apiStatus = "CONNECT_API_DEFAULT"
        connectState = "CONNECT_STATE_FAIL"
        getConnectModelLiveData().postValue(cM)

        connectErrorCount++
        val wifiManager =
            ResourceUtils.getAppContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val dhcpInfo = wifiManager.dhcpInfo
        val serverAddress = dhcpInfo.serverAddress
        // the DHCP server address is stored with its first octet in the lowest byte
        val ipParts = mutableListOf<String>()
        for (i in 0 until 4) {
            val part = (serverAddress shr i * 8) and 0xFF
            ipParts.add(part.toString())
        }
        val serverIpAddress = ipParts.joinToString(".")
        // Peer discovery starts at that address even though the join failed.
        FileTransferManager.discoverUser(serverIpAddress, true)

        // With ConnectFailureNotifier enabled on API 29 or above, the failure is still published
        // and counted but not logged.
        if (ConnectFailureNotifier.isAndroid10Enabled) {
            return
        }
        // Milliseconds; the log text divides by 1000 for whole seconds.
        val cntTime =
            (SystemClock.elapsedRealtime() - connectStartTime)
        // Signal and frequency are looked up by the target SSID, unlike connectSuccess, which
        // reads the current connection.
        val signAndFrequency = WifiScanHelper.getSignalAndFrequency(wifiName)
        val signalLevel = signAndFrequency.first
        val frequency = signAndFrequency.second
        val frequencyText = WifiScanHelper.getBandName(frequency)
        AppHelper.logDebug(
            "WifiConnectHelper",
            " connect fail...wifiName:$wifiName ,signalLevel:$signalLevel " +
                ",frequency:$frequency ,frequencyText:$frequencyText",
        )
        AppLogger.log(
            eventName = "NAME_WIFI_CONNECT_FAIL",
            desc = "${wifiConnectionErrorCode} wifi connect fail ${cM.wifiName} ${cntTime / 1000} s",
            extra = wifiConnectionErrorCode.name,
            elapsedRealtime = connectStartTime,
            type = connectTag,
            status = serverIp,
            signLevel = signalLevel,
            frequency = frequency,
            scanCount = scanCount,
        )
    }

    /**
     * Data response after initiating WiFi connection from App
     */
    inner class WifiConnectionListener :
        e.t.b.j.c {
        /**
         * Fills wifiConnectModel with the target, STATUS_SUCCESS and the DHCP server IP, then
         * leaves confirmation to checkWifiStatus, which publishes through connectSuccess only if
         * the SSID matches.
         */
        override fun a() {
            wifiConnectModel.clear()
            wifiConnectModel.wifiName = wifiName
            wifiConnectModel.wifiPwd = wifiPwd
            wifiConnectModel.status = "STATUS_SUCCESS"
            val dhcpInfo =
                (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).dhcpInfo
            val serverAddress = dhcpInfo.serverAddress
            val ipParts = mutableListOf<String>()
            for (i in 0 until 4) {
                val part = (serverAddress shr i * 8) and 0xFF
                ipParts.add(part.toString())
            }
            wifiConnectModel.serverIp =
                ipParts.joinToString(".")

            connectState = "CONNECT_STATE_SUCCESS"
            // A server IP starting with 192.168.43 gets a 500 ms check, any other 2000 ms.
            val delay =
                if (wifiConnectModel.serverIp.startsWith("192.168.43")) {
                    500L
                } else {
                    2000L
                }
            scheduleWifiCheck(this@WifiConnectHelper, delay)
            AppHelper.logDebug(
                "WifiConnectHelper",
                "WifiConnectionSuccessListener serverIp = ${wifiConnectModel.serverIp}",
            )
        }

        /**
         * Hands the error code to connectFail, which publishes and counts the failure.
         */
        override fun a(connectionErrorCode: e.t.b.j.a_2) {
            connectFail(connectionErrorCode)
            AppHelper.logDebug("WifiConnectHelper", "WifiConnectionSuccessListener failed called...")
        }
    }

    /**
     * Maps its four callbacks to the four state values in getConnectStateLiveData.
     */
    inner class NetworkAvailabilityListener :
        e.t.b.j.b {
        override fun a() {
            // On the main looper the value is set at once; from any other thread postValue hands
            // it to the main thread. The other three callbacks follow the same pattern.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                getConnectStateLiveData().value = e.t.b.c.START_CONNECT_ANDROID_Q
            } else {
                getConnectStateLiveData().postValue(e.t.b.c.START_CONNECT_ANDROID_Q)
            }
        }

        override fun b() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                getConnectStateLiveData().value = e.t.b.c.LOST_ANDROID_Q
            } else {
                getConnectStateLiveData().postValue(e.t.b.c.LOST_ANDROID_Q)
            }
        }

        override fun c() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                getConnectStateLiveData().value = e.t.b.c.AVAILABLE_ANDROID_Q
            } else {
                getConnectStateLiveData().postValue(e.t.b.c.AVAILABLE_ANDROID_Q)
            }
        }

        override fun d() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                getConnectStateLiveData().value = e.t.b.c.UNAVAILABLE_ANDROID_Q
            } else {
                getConnectStateLiveData().postValue(e.t.b.c.UNAVAILABLE_ANDROID_Q)
            }
        }
    }

    inner class ConnectCallbackAdapter :
        e.t.b.k.b {
        override fun a() {
        }

        override fun a(networkException: e.t.b.k.a_2) {
        }
    }

    /**
     * Created on the first call through its lazy factory; later calls return the same object.
     */
    fun getConnectModelLiveData(): SafeMutableLiveData<WifiConnectModel> =
        connectModelLiveData.value

    fun getConnectStateLiveData(): SafeMutableLiveData<e.t.b.c> =
        connectStateLiveData.value

    fun getWifiUtils(): e.t.b.h =
        wifiUtils.value
}

/**
 * Each invoke returns a new empty holder; the lazy in WifiConnectHelper calls it only once.
 */
class ConnectModelLiveDataFactory : Function0<SafeMutableLiveData<WifiConnectModel>> {
    companion object {
        val INSTANCE = ConnectModelLiveDataFactory()
    }

    override fun invoke(): SafeMutableLiveData<WifiConnectModel> {
        return SafeMutableLiveData()
    }
}

class ConnectStateLiveDataFactory : Function0<SafeMutableLiveData<e.t.b.c>> {
    companion object {
        val INSTANCE = ConnectStateLiveDataFactory()
    }

    override fun invoke(): SafeMutableLiveData<e.t.b.c> {
        return SafeMutableLiveData()
    }
}

class MutableLiveDataFactory : Function0<MutableLiveData<Boolean>> {
    companion object {
        val INSTANCE = MutableLiveDataFactory()
    }

    override fun invoke(): MutableLiveData<Boolean> {
        return MutableLiveData()
    }
}

class MainHandlerFactory : Function0<Handler> {
    companion object {
        val INSTANCE = MainHandlerFactory()
    }

    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}

/**
 * Builds a WifiUtils on the app context; connectSuccess relies on this concrete type for its cast.
 */
class WifiUtilsFactory : Function0<e.t.b.h> {
    companion object {
        val INSTANCE = WifiUtilsFactory()
    }

    override fun invoke(): e.t.b.h {
        return WifiUtils(ResourceUtils.getAppContext())
    }
}
