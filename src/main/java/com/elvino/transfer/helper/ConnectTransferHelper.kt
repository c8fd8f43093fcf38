/*
 * Drives the sender side of a WiFi connection for one fragment: it watches connection-state,
 * username and user-profile LiveData, schedules delayed checks on the main thread, and launches
 * the coroutines that start the transfer protocol or handle a found peer. A connection model from
 * WifiConnectHelper is stored in the companion field and read one second later by a status task.
 * That task either starts the success coroutine or records failure analytics, stops the protocol
 * and tells the listener. The first connectable user profile cancels the pending timeout, fills
 * TransferGlobals and unsubscribes its observer. If the timeout task fires first, it stops the
 * protocol and registers a WiFi receiver whose events, after a one-second delay, read the DHCP
 * server address and relaunch the protocol coroutine.
 */
package com.elvino.transfer.helper

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.hotspot.ExeWifiConnectSuccessCoroutine
import app.hotspot.HandleUserProfileCheckCoroutine
import app.hotspot.HandleUserProfileCoroutine
import app.hotspot.startProtocolCoroutine
import app.hotspot.WifiConnectHelper
import app.transfer.state.TransferGlobals
import app.transfer.FileTransferManager
import app.transfer.profile.UserProfile
import app.util.Analytics
import app.util.AppHelper
import app.util.ResourceUtils
import com.elvino.transfer.info.viewmodel.PersonalInfoViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.WifiConnectModel
import com.elvino.transfer.sender.viewmodel.SenderViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import e.t.b.j.a_2 as ConnectionErrorCode
import p.a.p0
import java.util.LinkedHashMap

/**
 * observeLiveData uses the fragment's viewLifecycleOwner, which throws if the fragment has no
 * view, so it must be called between view creation and destruction.
 */
@SuppressLint("MissingPermission")
class ConnectTransferHelper(private val fragment: Fragment) {

    internal val userProfileViewModel: UserProfileViewModel by lazy(UserProfileProvider())
    private val personalInfoViewModel: PersonalInfoViewModel by lazy(PersonalInfoProvider())
    private val fileSelectedViewModel: SenderFileSelectedViewModel by lazy(FileSelectedProvider())
    internal val senderViewModel: SenderViewModel by lazy(SenderProvider())

    /**
     * Singleton shared with the coroutines, which receive this helper and can reach the same
     * instance through this field.
     */
    internal val connectRepository = WifiConnectHelper.getInstance()

    companion object {
        // Kept in the companion, so one value is shared by every instance of the helper and
        // outlives any single fragment; observeLiveData clears it to null before subscribing, so a
        // model left from an earlier session is not read.
        var connectModel: WifiConnectModel? = null

        // 辅助方法：检查是否存在可连接的用户配置（跳过已是WLAN但尚未连上WiFi的用户）
        fun hasConnectableProfile(userProfiles: List<UserProfile>?): Boolean {
            if (userProfiles.isNullOrEmpty()) return false
            // A profile is skipped only when it is WLAN and not yet WiFi-connected; for example, a
            // list of one profile with isWLAN true and isWifiConnect false returns false, while
            // adding a second non-WLAN profile makes it return true.
            val profile = userProfiles.firstOrNull { !(it.isWLAN && !it.isWifiConnect) }
            AppHelper.logDebug("ConnectTransferHelper", "userProfile:$profile , isWLAN:${profile?.isWLAN} ,isWifiConnect:${profile?.isWifiConnect}")
            return profile != null
        }
    }

    /**
     * Every task in this class is posted to this main-thread handler, so the tasks and the
     * LiveData observers run on the same thread.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    private val statusTask = ConnectStatusTask()
    internal val timeoutTask = SuccessTimeoutTask()
    internal var localIp = ""
    private var username: String? = null
    private val reconnectTask = WifiReconnectTask()
    private var connectJob: Job? = null
    internal var wifiReceiver: WifiStateReceiver? = null
    var callback: ProtocolCallback? = null
    var listener: ConnectListener? = null
    internal var protocolStarted = false
    internal var restored = false
    internal var reconnecting = false

    /**
     * onUserDiscovered is called from the profile observer, and onConnectFailed from both the
     * failure branch and the catch-all branch of the status task.
     */
    interface ConnectListener {
        fun onUserDiscovered()
        fun onConnectFailed(errorCode: ConnectionErrorCode?)
        fun onConnectOther()
    }

    /**
     * onTimeout is called last in SuccessTimeoutTask, after the protocol has been stopped and the
     * receiver registered.
     */
    interface ProtocolCallback {
        fun onTimeout()
        fun onStopped()
    }

    /** 连接状态检查任务 */
    private inner class ConnectStatusTask : Runnable {
        /**
         * Reads the latest model; because each new model removes any pending run before reposting,
         * only the last model within one second is handled.
         */
        override fun run() {
            connectModel?.also { model ->
                when (model.status) {
                    "STATUS_SUCCESS" -> {
                        AppHelper.logVerbose("ConnectTransferHelper", "connected... STATUS_SUCCESS: ${model.wifiName}")
                        // A success model that arrives again while the success coroutine is still
                        // active does not start a second one.
                        if (connectJob?.isActive != true) {
                            connectJob?.cancel()
                            connectJob = GlobalScope.launch(p0.a()) { ExeWifiConnectSuccessCoroutine(this@ConnectTransferHelper, model).run() }
                        }
                    }
                    "STATUS_FAIL" -> {
                        AppHelper.logVerbose("ConnectTransferHelper", "connected... STATUS_FAIL: ${model.wifiName}")

                        // 性能埋点
                        val connectType = senderViewModel.connectType
                        val clickDeviceTime = senderViewModel.clickDeviceTime
                        when (connectType) {
                            "TYPE_CONNECT_DEVICE_ICON" -> {
                                // Time from the device-icon click; for example, a click at 5000 ms
                                // elapsed and a failure at 7500 ms gives used_time "2500".
                                val usedTime = SystemClock.elapsedRealtime() - clickDeviceTime
                                val clickParams = LinkedHashMap<String, String>()
                                clickParams["used_time"] = usedTime.toString()
                                clickParams["c1"] = "bluetooth"
                                Analytics.trackEvent("click_connect_fail", clickParams)
                            }
                            "TYPE_CONNECT_SCAN_QR_CODE" -> {
                                val scanParams = LinkedHashMap<String, String>()
                                scanParams["c1"] = "wifi"
                                Analytics.trackEvent("scan_connect_fail", scanParams)
                            }
                        }

                        // 连接错误埋点
                        val connectMethod = when (senderViewModel.connectType) {
                            "TYPE_CONNECT_DEVICE_ICON" -> "bluetooth"
                            "TYPE_CONNECT_SCAN_QR_CODE" -> "qrcode"
                            else -> ""
                        }
                        val errorCode = model.connectionErrorCode
                        val endTime = SystemClock.elapsedRealtime()
                        // Measured from SenderViewModel.startTime rather than from the click time
                        // used above, so the two events can report different durations.
                        val duration = endTime - SenderViewModel.startTime
                        val failParams = LinkedHashMap<String, String>()
                        failParams["used_time"] = duration.toString()
                        failParams["c1"] = connectMethod
                        failParams["c2"] = errorCode.toString()
                        Analytics.trackEvent("sender_connected_fail", failParams)
                        Analytics.trackEvent("show_connect_fail", null)

                        connectJob?.cancel()
                        FileTransferManager.stopProtocol("connect_fail")
                        listener?.onConnectFailed(model.connectionErrorCode)
                    }
                    else -> {
                        AppHelper.logVerbose("ConnectTransferHelper", "wifi connected... wifiConnectModel.status = ${model.status}")
                        listener?.onConnectFailed(model.connectionErrorCode)
                        connectJob?.cancel()
                        FileTransferManager.stopProtocol("connect_other_reason")
                    }
                }
            }
        }
    }

    /** 连接成功超时任务 */
    internal inner class SuccessTimeoutTask : Runnable {
        var timedOut = false
        override fun run() {
            AppHelper.logVerbose("ConnectTransferHelper", "stopProtocol in WifiConnectSuccessTimeoutTask")
            // Set before anything else so the profile observer ignores later updates; only release
            // clears it.
            timedOut = true
            FileTransferManager.stopProtocol("send_timeout")
            connectJob?.cancel()
            connectRepository.clearHandleFlag()
            // After a timeout, WiFi broadcasts take over: each WiFi event posts reconnectTask,
            // which calls refreshLocalIp to retry the protocol.
            registerWifiReceiver()
            callback?.onTimeout()
        }
    }

    /** 获取DHCP服务器IP地址，非空时启动连接协程 */
    fun refreshLocalIp() {
        val wifiManager = ResourceUtils.getAppContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // This is the DHCP server address of the current WiFi network, which on a hotspot client
        // is usually the hotspot's own address.
        val serverAddress = wifiManager.dhcpInfo.serverAddress
        // serverAddress 为小端序整数，逐字节转换为点分十进制
        val octets = Array(4) { index ->
            val shift = index * 8
            (((255 shl shift) and serverAddress) ushr shift).toString()
        }
        localIp = "${octets[0]}.${octets[1]}.${octets[2]}.${octets[3]}"
        // 0 (0.0.0.0) is no address: the phone is on no network yet.
        if (serverAddress != 0) {
            // Cancels any earlier connection job first, so only one protocol or success coroutine
            // is held in connectJob at a time.
            connectJob?.cancel()
            connectJob = GlobalScope.launch(p0.a()) { startProtocolCoroutine(this@ConnectTransferHelper) }
        }
    }

    /** 监听WiFi状态变化任务 */
    private inner class WifiReconnectTask : Runnable {
        override fun run() {
            // Skips the retry when the receiver has been released or while WifiConnectHelper still
            // reports a connection in progress.
            if (wifiReceiver != null && !WifiConnectHelper.getInstance().isConnecting()) {
                refreshLocalIp()
            }
        }
    }

    /** 监听 ViewModel 数据并处理业务逻辑 */
    fun observeLiveData() {
        // 观察连接模型数据
        connectModel = null
        // A null model, as set by stopConnect, is ignored, so clearing the LiveData does not
        // schedule a status check.
        connectRepository.getConnectModelLiveData().safeObserve(fragment.viewLifecycleOwner, Observer { model ->
            model?.let {
                connectModel = it
                mainHandler.removeCallbacks(statusTask)
                mainHandler.postDelayed(statusTask, 1000)
            }
        })

        // 观察用户名数据
        personalInfoViewModel.usernameLiveData.safeObserve(fragment.viewLifecycleOwner, Observer { username ->
            this.username = username
        })

        // 观察用户配置文件数据
        userProfileViewModel.userProfileLiveData.safeObserve(fragment.viewLifecycleOwner, object : Observer<List<UserProfile>> {
            override fun onChanged(userProfiles: List<UserProfile>?) {
                // Once the timeout task has run, profile updates are ignored until release resets
                // the flag.
                if (timeoutTask.timedOut) return
                var connectable = false
                var profile: UserProfile? = null
                if (!userProfiles.isNullOrEmpty()) {
                    // 跳过已是WLAN但尚未连上WiFi的用户，ignoreWlanState 为 true 时不跳过
                    profile = userProfiles.firstOrNull {
                        // When ignoreWlanState is true, every profile passes and the first one in
                        // the list is chosen.
                        !(it.isWLAN && !it.isWifiConnect && !WifiConnectHelper.getInstance().ignoreWlanState)
                    }
                    AppHelper.logDebug("ConnectTransferHelper", "userProfile:$profile , isWLAN:${profile?.isWLAN} ,isWifiConnect:${profile?.isWifiConnect}")
                    connectable = profile != null
                }
                if (connectable) {
                    // A connectable peer cancels the pending success timeout so the timeout task
                    // cannot stop the protocol afterwards.
                    mainHandler.removeCallbacks(timeoutTask)

                    // The profile that passed the check above is used.
                    profile?.let { userProfile ->
                        AppHelper.logVerbose("ConnectTransferHelper", "onUserDiscovered")
                        listener?.onUserDiscovered()

                        // The selected file count is copied into TransferGlobals together with the
                        // chosen profile, so code reading the globals sees both set together.
                        val size = fileSelectedViewModel.fileCount
                        userProfileViewModel.connectUserProfile = userProfile
                        TransferGlobals.currentUserProfile = userProfile
                        TransferGlobals.transferCount = size

                        // 处理用户配置
                        HandleUserProfileCoroutine(GlobalScope).run()

                        // launchWhenResumed suspends the check while the fragment is not resumed
                        // and cancels it when the fragment's lifecycle is destroyed.
                        fragment.lifecycleScope.launchWhenResumed { HandleUserProfileCheckCoroutine(this@ConnectTransferHelper).run() }

                        // 一次性数据处理，处理完成后移除观察者
                        userProfileViewModel.userProfileLiveData.removeObserver(this)
                    }
                }
            }
        })
    }

    /** 检查是否有用户配置文件 */
    fun hasUserProfile(): Boolean {
        // True only when the current list exists and has at least one entry; connectability is not
        // checked here.
        return userProfileViewModel.userProfileLiveData.value.isNullOrEmpty().not()
    }

    /** 重置连接状态 */
    fun reset() {
        // 标记连接过程状态
        if (connectModel?.status == "STATUS_SUCCESS") {
            // Paired with release, which clears the handling flag only when the last status was
            // not success, so a successful connection keeps its flag across reset.
            connectRepository.isHandlingConnect = true
        }

        // 重置 Sender 状态
        senderViewModel.pageStatus = "STATUS_DEFAULT"

        // 清理变量
        callback = null
        // Clearing both callbacks means later task runs, such as a status check or timeout, no
        // longer reach the fragment.
        listener = null
        connectJob?.cancel()
    }


    /** 停止连接 */
    fun stopConnect() {
        // With no known peer, the protocol is closed as a manual-hotspot stop; with a peer, the
        // protocol keeps running.
        if (!hasUserProfile()) {
            resetAndClose("connect_manual_hotspot")
        }
        // 清理资源
        connectRepository.getConnectModelLiveData().value = null
        mainHandler.removeCallbacks(statusTask)
        mainHandler.removeCallbacks(timeoutTask)
        mainHandler.removeCallbacks(reconnectTask)
    }

    /** 释放资源 */
    fun release() {
        // 注销 WiFi 状态监听器
        wifiReceiver?.let {
            // Registered with the application context in registerWifiReceiver, so it is
            // unregistered with the same context; nulling the field allows a later
            // registerWifiReceiver to register again.
            ResourceUtils.getAppContext().unregisterReceiver(it)
            wifiReceiver = null
        }

        // 重置处理标志
        if (connectModel?.status != "STATUS_SUCCESS") {
            connectRepository.clearHandleFlag()
        }

        // 重置超时状态
        timeoutTask.timedOut = false
    }

    /** 注册 WiFi 状态变化监听器 */
    fun registerWifiReceiver() {
        // Guard makes repeated calls, such as several timeouts, register only one receiver.
        if (wifiReceiver == null) {
            val context = ResourceUtils.getAppContext()
            val receiver = WifiStateReceiver()
            wifiReceiver = receiver
            context.registerReceiver(receiver, IntentFilter().apply {
                addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            })
        }
    }

    private inner class UserProfileProvider : () -> UserProfileViewModel {
        /**
         * The ViewModel is scoped to the activity, so it is shared with other fragments of that
         * activity; requireActivity throws if the fragment is not attached when the lazy property
         * is first read.
         */
        override fun invoke(): UserProfileViewModel =
            ViewModelProvider(fragment.requireActivity()).get(UserProfileViewModel::class.java)
    }

    private inner class PersonalInfoProvider : () -> PersonalInfoViewModel {
        override fun invoke(): PersonalInfoViewModel =
            ViewModelProvider(fragment.requireActivity()).get(PersonalInfoViewModel::class.java)
    }

    private inner class FileSelectedProvider : () -> SenderFileSelectedViewModel {
        override fun invoke(): SenderFileSelectedViewModel =
            ViewModelProvider(fragment.requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }

    private inner class SenderProvider : () -> SenderViewModel {
        override fun invoke(): SenderViewModel =
            ViewModelProvider(fragment.requireActivity()).get(SenderViewModel::class.java)
    }

    // Wifi 状态变化监听器
    internal inner class WifiStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo

            AppHelper.logDebug("ConnectTransferHelper", "WifiConnectBroadcastReceiver called...${activeNetwork} ,type:${activeNetwork?.type}")
            // A null active network or a non-WiFi network is ignored; WiFi events are coalesced so
            // reconnectTask runs once, one second after the last of them.
            if (activeNetwork?.type == ConnectivityManager.TYPE_WIFI) {
                mainHandler.removeCallbacks(reconnectTask)
                mainHandler.postDelayed(reconnectTask, 1000)
            }
        }
    }

    fun resetAndClose(where: String) {
        // Does nothing unless the protocol is running; otherwise it clears the shared transfer
        // globals and the local started flag before stopping the protocol with the given reason.
        if (FileTransferManager.isProtocolStarted) {
            TransferGlobals.isTransferActive = false
            TransferGlobals.isReceiveMode = false
            TransferGlobals.isSlideFile = false
            TransferGlobals.isManualWifi = false
            TransferGlobals.currentUserProfile = null
            TransferGlobals.transferCount = 0
            protocolStarted = false
            FileTransferManager.stopProtocol(where)
        }
    }
}
