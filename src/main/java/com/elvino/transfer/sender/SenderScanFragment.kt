/*
 * Runs the sender's scan screen, which finds a receiver either through Bluetooth LE scan results
 * shown in a horizontal device list or through a QR code read by an embedded child fragment. Scan
 * results arrive through observed LiveData and fill the adapter. A scan that stops with no devices
 * switches the screen to a no-devices panel with help and retry actions. Tapping a device or
 * reading a valid QR link stores the connection choice in the activity-scoped SenderViewModel and
 * navigates the host to the connect page. Lifecycle callbacks register and release the receivers,
 * helpers and pending tasks, and onDestroy reports exit analytics from the flags and counters
 * gathered during the visit.
 */
package com.elvino.transfer.sender

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorverel.share.transfer.R
import com.elvino.transfer.helper.ConnectTransferHelper
import com.elvino.transfer.main.viewmodel.ShareFileViewModel
import com.elvino.transfer.model.BluetoothDeviceWrapper
import com.elvino.transfer.model.DebugSetting
import com.elvino.transfer.model.LogStatus
import com.elvino.transfer.model.ScanWifiModel
import com.elvino.transfer.qrcode.SenderQRCodeFragment
import com.elvino.transfer.sender.adapter.SenderScanDeviceAdapter
import com.elvino.transfer.sender.viewmodel.SenderViewModel
import com.elvino.transfer.setting.PermissionGuideFragment
import com.elvino.transfer.wlan.MainWLANFragment
import app.hotspot.BluetoothHelper
import app.hotspot.CameraPermissionHelper
import app.hotspot.LocationChangeHelper
import app.hotspot.NetworkChangeHelper
import app.hotspot.WifiConnectHelper
import app.hotspot.WifiScanAbTest
import app.permission.bluetooth.BluetoothScanHelper
import e.b.a.b.wifi.WifiScanHelper
import app.transfer.state.TransferGlobals
import com.elvino.transfer.listener.OnItemClickListener
import app.permission.PermissionState
import app.util.AppHelper
import app.util.PermissionChecker2 as PermissionChecker
import app.hotspot.cameraPermissions
import app.util.DisplayUtils
import app.util.SettingsIntents
import app.util.UrlChecker
import app.util.ResourceUtils
import app.util.Analytics
import app.wifi.WifiControllerFacade as WifiController
import app.nav.ActionSenderScanToConnect
import app.nav.ActionSenderScanToInviteInstall
import app.log.AppLogger as AppLog
import com.elvino.transfer.ext.setClickListener as setThrottleClick
import app.util.DisplayUtils.dpToPx
import kotlinx.android.synthetic.main.frag_sender_scan.*

/**
 * 发送端扫描页面
 */
@SuppressLint("MissingPermission")
class SenderScanFragment : Fragment(R.layout.frag_sender_scan) {

    // Holds the first inflated layout, so onCreateView hands back the same view on later calls
    // instead of inflating a new one.
    private var rootView: View? = null

    // Storage read and write permissions; checkNeedPermission requires both to be granted.
    private val permissionArraySDCard =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    // Fine and coarse location permissions, checked together in checkNeedPermission.
    private val permissionArrayLocation =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    // Read only by isNeedCameraPermission.
    private val permissionArrayCamera = arrayOf(Manifest.permission.CAMERA)

    // Set from the navigation arguments in onCreate. Through PermissionGuideFragment it decides
    // which of the Wi-Fi, location and camera checks apply, and onDestroy posts it to
    // closeSenderScanLiveData.
    var type = ""

    // Set from the navigation state argument in onCreate.
    var currentState = ""

    /**
     * 是否是点击扫描结果了
     */
    var isClickBle = false

    /**
     * 是否扫描了二维码（不管是否连接）
     */
    var isScanQRCode = false

    /**
     * 是否是扫描了二维码或者ble
     */
    var isScanQRCodeOrBle = false

    /**
     * 是否是扫码了ble
     */
    var isScanBle = false

    /**
     * 是否获取到扫描结果
     */
    var isScanResult = false

    /**
     * 是否是扫码连接了
     */
    var isHandleScanQRCode = false

    // This class only clears it, in onStop.
    var isHandleFinalPermissionFail = false

    // Counts connection attempts from device taps and QR codes. onDestroy uses it to decide
    // whether to report try_connect_exit and sends it as c1.
    var connectCount = 0

    // Device name from the last valid QR link; blank when the link had no deviceName.
    var scanQRCodeDeviceName = ""

    // Keeps its previous value when deviceValue is blank or not an integer, e.g. "12a" leaves it
    // unchanged while "12" sets it to 12.
    var scanQRCodeDeviceValue = 0

    // Reset in onCreate and copied to SenderViewModel.startTime; every used_time analytics value
    // is the elapsed milliseconds since then.
    var startTime = SystemClock.elapsedRealtime()

    // Link to the host fragment. While it is null, every navigation and state change made through
    // it is skipped by the safe calls.
    var mainSenderListener: MainWLANFragment.SenderListener? = null

    // Posted by handleQRCodeWifiConnect after QR_CODE_DELAY_MILLIS. When run, it waits until the
    // fragment is resumed, reports the one-time analytics, counts the attempt and navigates to the
    // connect page with the qrcode source.
    private inner class SenderConnectQRCodeTask : Runnable {
        override fun run() {
            lifecycleScope.launchWhenResumed {
                scanQRCodeStatistic()

                handleScanQRCodeOrBleStatistic()

                Analytics.onEvent(
                    "sender_connecting",
                    linkedMapOf(
                        "used_time" to (SystemClock.elapsedRealtime() - startTime).toString(),
                        "c1" to "qrcode"
                    )
                )
                connectCount++
                AppLog.markConnecting()
                mainSenderListener?.hostFragment?.navigate(ActionSenderScanToConnect("qrcode"))
            }
        }
    }

    private val bluetoothHelper = BluetoothHelper()

    private val bluetoothLeScannerHelper = BluetoothScanHelper()

    // A scan start resets the page status so the new scan is no longer treated as "no devices
    // found". A scan stop decides whether the no-devices panel appears.
    private val bluetoothScanStateListener = object : BluetoothScanHelper.ScanStateListener {
        override fun onScanStarted() {
            senderViewModel.pageStatus = "STATUS_DEFAULT"
        }

        override fun onScanStopped() {
            handleBleStopScan()
        }
    }

    // Main-thread handler used only for the delayed QR connect task, which onDestroyView removes.
    private val mainHandler = Handler(Looper.getMainLooper())

    // Activity-scoped, so the page status, connection mode and chosen device or QR model outlive
    // this fragment's view. It is created lazily because requireActivity throws before attachment.
    private val senderViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderViewModel::class.java)
    }

    private val senderScanDeviceAdapter = SenderScanDeviceAdapter()

    // One shared instance, so removeCallbacks can cancel a pending post before a new one is made.
    private val senderConnectQRCodeTask = SenderConnectQRCodeTask()

    // Non-null only between showSenderQRCodeFragment and hideSenderQRCodeFragment; the camera
    // calls do nothing while it is null.
    private var senderQRCodeFragment: SenderQRCodeFragment? = null

    // When the adapter reports that its offline entries left it empty, the device layout is
    // rebuilt, which brings back the ripple and scan animations.
    private val offlineEmptyListener = object : SenderScanDeviceAdapter.OfflineEmptyListener {
        override fun onOfflineEmpty() {
            resetScanDeviceLayout()
        }
    }

    // A null QR result is dropped; any other string goes to exeHandleQRCodeResult.
    private val onQRCodeResultListener = object : SenderQRCodeFragment.OnQRCodeResultListener {
        override fun onResult(result: String?) {
            exeHandleQRCodeResult(result ?: return)
        }
    }

    // Network and location watchers, registered in onViewCreated and unregistered in
    // onDestroyView. A false value from either one redirects to the permission error state.
    private val networkChangeHelper = NetworkChangeHelper()

    private val locationChangeHelper = LocationChangeHelper()

    // Takes this fragment as its host; its callback is wired in initListener.
    private val connectTransferHelper = ConnectTransferHelper(this)

    // onStopped moves to the transfer page only while the sender scan tab is current, and the
    // host's isEnterTransfer flag keeps it from navigating twice. onTimeout ignores the event.
    private val connectTransferListener = object : ConnectTransferHelper.ProtocolCallback {
        override fun onStopped() {
            if (mainSenderListener?.hostFragment?.currentTag == "TAG_SENDER_SCAN") {
                TransferGlobals.isSlideFile = true
                TransferGlobals.currentSource = "sender"
                val listener = mainSenderListener
                if (listener != null && !listener.hostFragment.isEnterTransfer) {
                    listener.hostFragment.isEnterTransfer = true
                    listener.hostFragment.senderViewModel.isEnterTransfer = true
                    listener.hostFragment.navigate(ActionOnlyNavDirections(R.id.action_sender_scan_to_transfer))
                }
            }
        }

        override fun onTimeout() {
        }
    }

    private val wifiConnectHelper = WifiConnectHelper.getInstance()

    /**
     * 在onResume检查权限
     */
    private var isResumeCheckNeedPermission = true

    // Registered while the fragment is constructed, because activity result launchers must be
    // registered before the fragment is created. The result only triggers a recheck of the camera
    // permission.
    private val appDetailSettingLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            handleDetailSettingLauncher()
        }

    private val cameraPermissionHelper = CameraPermissionHelper(this)

    private val onPermissionStateCallback = PermissionStateCallback(this)

    // Needs the view, since the synthetic view references are resolved from it. It sets both
    // animations to their full progress range, sizes the layout from the display scale and chooses
    // the Bluetooth-off panel or the ripple panel from the current Bluetooth state.
    private fun initData() {
        lottieAnimationView.setMinAndMaxProgress(0f, 1f)
        scanDeviceAnimationView.setMinAndMaxProgress(0f, 1f)

        initLayoutWidthHeight()

        deviceRecyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        deviceRecyclerView.adapter = senderScanDeviceAdapter

        // 检测蓝牙状态后设置UI
        val isBluetoothEnabled = WifiController.isBluetoothEnabled()
        // The Bluetooth-off prompt and the ripple area are shown one at a time;
        // handleEnableBluetooth later swaps the same pair.
        notOpenBluetoothCl.visibility = if (isBluetoothEnabled) View.GONE else View.VISIBLE
        scanRippleAreaCl.visibility = if (isBluetoothEnabled) View.VISIBLE else View.GONE

        // Starts transparent so resetScanNotDeviceFoundLayout can fade it in to full opacity.
        scanStatusAreaCl.alpha = 0f
    }

    // Only when the debug window setting is on: a toolbar icon toggles the log panel between
    // visible and gone, the panel is refilled from the buffer, and live status updates are
    // observed.
    private fun initDebugData() {
        // 是否开启了调试窗口
        if (DebugSetting.isSendDebugWindow()) {
            menuSecondIv.visibility = View.VISIBLE
            menuSecondIv.setImageDrawable(ResourceUtils.getDrawableById(R.mipmap.ic_bar_search))
            menuSecondIv.setOnClickListener {
                if (logoStatusView.visibility != View.VISIBLE) {
                    logoStatusView.visibility = View.VISIBLE
                } else {
                    logoStatusView.visibility = View.GONE
                }
            }

            resetLogStringBuffer()

            initDebugLiveData()
        }
    }

    private fun initDebugLiveData() {
        // 是否开启了调试窗口
        if (DebugSetting.isSendDebugWindow()) {
            AppLog.logStatusLiveData.safeObserve(viewLifecycleOwner, Observer {
                updateDebugStatusLog(it)
            })
        }
    }

    // Null statuses are skipped. The value is appended after a dash when it is not blank, e.g.
    // message "connect" with value "3" becomes "connect-3".
    private fun updateDebugStatusLog(logStatus: LogStatus?) {
        logStatus ?: return

        var result = logStatus.message
        val value = logStatus.value
        if (value.isNotBlank()) {
            result += "-$value"
        }

        AppLog.updateStatus(result, logStatusTv)
    }

    /**
     * 重置日志窗口
     */
    private fun resetLogStringBuffer() {
        // 是否开启了调试窗口
        if (DebugSetting.isSendDebugWindow()) {
            // Leaves when the synthetic lookup finds no log view.
            logStatusTv ?: return

            logStatusTv.movementMethod = ScrollingMovementMethod()
            logStatusTv.text = AppLog.logStringBuffer.toString()
        }
    }

    // All sizes come from DisplayUtils.getDisplayScale. The invite block's top margin is 60% of
    // the scale plus 80dp, each divider line is 39% of it wide, and both animations are squares of
    // 35%. For example, a scale of 1000 gives 600 px plus 80dp, 390 and 350.
    private fun initLayoutWidthHeight() {
        val topMargin = dpToPx(80)
        val inviteInstallClParams = inviteInstallCl.layoutParams as ConstraintLayout.LayoutParams
        inviteInstallClParams.setMargins(0, (DisplayUtils.getDisplayScale() * 0.60f).toInt() + topMargin, 0, 0)

        val orLineWidth = (DisplayUtils.getDisplayScale() * 0.39f).toInt()
        val leftOrParams = senderOrLeftView.layoutParams
        leftOrParams.width = orLineWidth
        senderOrLeftView.layoutParams = leftOrParams

        val rightOrParams = senderOrRightView.layoutParams
        rightOrParams.width = orLineWidth
        senderOrRightView.layoutParams = rightOrParams

        val rippleAreaHeight = (DisplayUtils.getDisplayScale() * 0.35f).toInt()
        val lottieAnimationViewParams = lottieAnimationView.layoutParams
        lottieAnimationViewParams.width = rippleAreaHeight
        lottieAnimationViewParams.height = rippleAreaHeight
        lottieAnimationView.layoutParams = lottieAnimationViewParams

        val scanDeviceAnimationViewParams = scanDeviceAnimationView.layoutParams
        scanDeviceAnimationViewParams.width = rippleAreaHeight
        scanDeviceAnimationViewParams.height = rippleAreaHeight
        scanDeviceAnimationView.layoutParams = scanDeviceAnimationViewParams
    }

    // Wires the adapter, helper, button and scan-state listeners. It runs after initData so the
    // adapter is already attached.
    private fun initListener() {
        senderScanDeviceAdapter.offlineEmptyListener = offlineEmptyListener
        connectTransferHelper.callback = connectTransferListener
        // Only asks for Bluetooth to be enabled; the panels switch later through the
        // bluetoothEnabled observer.
        notOpenBluetoothOpenTv.setThrottleClick {
            WifiController.setBluetoothEnabled(true)
        }
        senderScanDeviceAdapter.onItemClickListener = (object : OnItemClickListener<BluetoothDeviceWrapper> {
            override fun onItemClick(itemView: View, position: Int, bean: BluetoothDeviceWrapper) {
                // Entries without a BluetoothDevice are ignored.
                bean.bluetoothDevice?.let { bluetoothDevice ->
                    handleItemDeviceBluetoothClick(bluetoothDevice)
                }
            }
        })
        inviteRightCl.setThrottleClick {
            mainSenderListener?.hostFragment?.navigate(ActionSenderScanToInviteInstall("sender"))
        }
        scanStatusHelpCl.setThrottleClick {
            Analytics.onEvent("click_help", null)
            val params = ArrayMap<String, String>()
            params["page"] = pageName()
            params["c1"] = "scanStatusHelpCl"
            Analytics.onH5Event("enter_help_page", "help", params)
            mainSenderListener?.navigateWithFrom(true, "sender")
        }
        scanStatusRetryCl.setThrottleClick {
            // The button acts only while it shows the retry text, which
            // resetScanNotDeviceFoundLayout sets. A retry resets the mode and status, then
            // restarts the scan through isShowNotDeviceLayout(false).
            if (scanStatusRetryTv.text.trim() == ResourceUtils.getStringById(R.string.retry)) {
                senderViewModel.handleModel = "MODEL_DEFAULT"
                Analytics.onEvent("click_retry_scan", null)
                senderViewModel.pageStatus = "STATUS_DEFAULT"
                isShowNotDeviceLayout(false)
            }
        }
        bluetoothLeScannerHelper.listener = bluetoothScanStateListener
        // When the helper returns true, the camera panel is refreshed at once. Otherwise the
        // result arrives later through onPermissionStateCallback.
        cameraPermissionSelectTv.setThrottleClick {
            val checkCameraPermission = cameraPermissionHelper.checkCameraPermission(onPermissionStateCallback)
            if (checkCameraPermission) {
                handleNeedCameraPermission()
            }
        }
    }

    // Each observer is given viewLifecycleOwner. onDestroyView sets these LiveData values to null,
    // and every handler skips null.
    private fun initLiveData() {
        connectTransferHelper.observeLiveData()

        bluetoothHelper.bluetoothEnabled.safeObserve(viewLifecycleOwner, Observer {
            handleEnableBluetooth(it)
        })
        bluetoothLeScannerHelper.deviceLiveData.safeObserve(viewLifecycleOwner, Observer {
            handleBluetoothDeviceWrapper(it)
        })
        networkChangeHelper.networkState.safeObserve(viewLifecycleOwner, Observer {
            handleNetworkChange(it)
        })
        locationChangeHelper.locationLiveData.safeObserve(viewLifecycleOwner, Observer {
            handleLocationChange(it)
        })
    }

    // Reads the navigation arguments, starts the visit timer, resets the shared Wi-Fi connect
    // helper and sets up the Wi-Fi scan result receiver before any view exists.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireArguments throws if the fragment was created without arguments.
        val args = SenderScanFragmentArgs.fromBundle(requireArguments())
        type = args.type
        currentState = args.state

        Analytics.onEvent("enter_page", null)
        Analytics.onEvent("enter_qrcode", null)
        startTime = SystemClock.elapsedRealtime()
        SenderViewModel.startTime = startTime

        // Each visit starts from a reset helper, so state and flags from an earlier visit are not
        // reused.
        wifiConnectHelper.resetState()
        wifiConnectHelper.clearHandleFlag()
        wifiConnectHelper.connectStartTime = SystemClock.elapsedRealtime()

        if (ShareFileViewModel.isHandleShareFile) {
            Analytics.onEvent("share_file", null)
            ShareFileViewModel.isHandleShareFile = false
        }

        // 注册Wi-Fi扫描结果广播
        WifiScanHelper.unregisterReceiver2()
        // Registers only when no receiver is held, so a receiver that is still set is not
        // registered a second time.
        if (WifiScanHelper.receiver == null) {
            WifiScanHelper.receiver = WifiScanHelper.WifiScanReceiver()
            val filter = IntentFilter()
            filter.addAction("android.net.wifi.SCAN_RESULTS")
            WifiScanHelper.context.registerReceiver(WifiScanHelper.receiver, filter)
        }

        // 上报Wi-Fi扫描是否启动
        if (WifiScanAbTest.getWifiScanAbtest() == 1) {
            // Runs only when WifiScanAbTest.getWifiScanAbtest() returns 1. It reports whether
            // startScan accepted the request and records the scan start time.
            val isStartScan = WifiScanHelper.wifiManager.startScan()
            WifiScanHelper.scanStartTime = SystemClock.elapsedRealtime()
            Analytics.onEvent("is_start_scan", linkedMapOf("c1" to isStartScan.toString()))
        }

        val sharedPreferences = requireContext().getSharedPreferences("spfile", Context.MODE_PRIVATE)
        // Copies a shown flag into PERMISSION_DESC_SENDER. Nothing is written when the shown flag
        // is false or absent.
        if (sharedPreferences.getBoolean("PERMISSION_DESC_SENDER_SHOW", false)) {
            sharedPreferences.edit().putBoolean("PERMISSION_DESC_SENDER", true).apply()
        }

        if (!PermissionChecker.checkPermissions(cameraPermissions)) {
            Analytics.onEvent("camera_false", null)
        }

        WifiConnectHelper.getInstance().pendingFlag = false
    }

    // Inflation from the constructor's layout happens only on the first call; later calls return
    // the cached rootView.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (null == rootView) { //先初始化并缓存fragment布局view
            val fragmentView = super.onCreateView(inflater, container, savedInstanceState)
            rootView = fragmentView
        }
        return rootView
    }

    // View-bound setup runs here, and the helpers start listening. Restoring the page status and
    // adding the QR child fragment wait until the fragment is resumed.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initData()
        initDebugData()
        initListener()
        initLiveData()

        // Started here and stopped in onDestroyView, so each view lifetime has its own listeners.
        bluetoothHelper.startListening()
        networkChangeHelper.register()
        locationChangeHelper.register()

        lifecycleScope.launchWhenResumed {
            resetSenderPageStatus()
            showSenderQRCodeFragment()
        }
    }

    override fun onDestroy() {
        // Publishes type for observers of closeSenderScanLiveData. The exit analytics follow, and
        // the ViewModel is cleared last, after its wifiConnectModel has been read.
        senderViewModel.closeSenderScanLiveData.value = type

        WifiScanHelper.unregisterReceiver2()

        ConnectTransferHelper.connectModel = null
        connectTransferHelper.reset()

        wifiConnectHelper.isHandlingConnect = true

        // Reported only for a successful Wi-Fi connect model or a restored transfer helper; c1
        // carries the attempt count.
        if (senderViewModel.wifiConnectModel?.status == "STATUS_SUCCESS" || connectTransferHelper.restored) {
            Analytics.onEvent(
                "connect_success_exit",
                linkedMapOf(
                    "used_time" to (SystemClock.elapsedRealtime() - startTime).toString(),
                    "c1" to connectCount.toString()
                )
            )
        }

        if (connectCount > 0 || connectTransferHelper.restored) {
            Analytics.onEvent(
                "try_connect_exit",
                linkedMapOf(
                    "used_time" to (SystemClock.elapsedRealtime() - startTime).toString(),
                    "c1" to connectCount.toString()
                )
            )
        }

        Analytics.onEvent(
            "exit_qrcode",
            linkedMapOf(
                "used_time" to (SystemClock.elapsedRealtime() - startTime).toString(),
                "c1" to isScanResult.toString()
            )
        )

        // exit_not_result is reported only when no QR connection was started, no device was listed
        // and the helper was not restored.
        if (!isHandleScanQRCode) {
            if (senderScanDeviceAdapter.isEmpty() && !connectTransferHelper.restored) {
                Analytics.onEvent(
                    "exit_not_result",
                    linkedMapOf("used_time" to (SystemClock.elapsedRealtime() - startTime).toString())
                )
            }
        }

        // isResumeCheckNeedPermission is false after a failed permission check on resume, or after
        // Wi-Fi or location was reported as lost.
        if (!isResumeCheckNeedPermission) {
            Analytics.onEvent(
                "exit_not_permission",
                linkedMapOf("used_time" to (SystemClock.elapsedRealtime() - startTime).toString())
            )
        }

        AppLog.stopRecording()
        senderScanDeviceAdapter.release()
        senderViewModel.clearData()

        super.onDestroy()
    }

    // Adds the QR child into scanAreaFl only once. commitAllowingStateLoss lets the add go ahead
    // even after the instance state was saved.
    private fun showSenderQRCodeFragment(tag: String = "SenderQRCodeFragment") {
        if (null == senderQRCodeFragment) {
            senderQRCodeFragment = SenderQRCodeFragment().apply {
                this.onQRCodeResultListener = this@SenderScanFragment.onQRCodeResultListener
            }
            senderQRCodeFragment?.let {
                childFragmentManager.beginTransaction().add(R.id.scanAreaFl, it, tag).commitAllowingStateLoss()
            }
        }
    }

    // The reference is cleared only when the tagged child is found, so the next show call adds a
    // new child.
    private fun hideSenderQRCodeFragment(tag: String = "SenderQRCodeFragment") {
        childFragmentManager.findFragmentByTag(tag)?.let {
            childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
            senderQRCodeFragment = null
        }
    }

    // On every resume it refreshes the helper's Wi-Fi receiver and local IP, then rechecks
    // permissions, which can send the host to the permission error state.
    override fun onResume() {
        super.onResume()

        connectTransferHelper.registerWifiReceiver()
        connectTransferHelper.refreshLocalIp()

        checkResumePermission()
    }

    // Keeps the no-devices panel when the ViewModel still records that state. Any other status
    // rebuilds the device layout and restarts scanning.
    internal fun resetSenderPageStatus() {
        when (senderViewModel.pageStatus) {
            // 没有发现设备的情况下保持页面
            "STATUS_NOT_DEVICES_FOUND" -> {
                isShowNotDeviceLayout()
            }

            else -> {
                isShowNotDeviceLayout(false)
            }
        }
    }

    // Undoes what onViewCreated set up. Pending scan tasks are removed and a running scan is
    // stopped. The LiveData values are then set to null, so observers of a recreated view receive
    // null, which their handlers skip, instead of old values.
    override fun onDestroyView() {
        connectTransferHelper.stopConnect()

        scanStatusAreaCl.animate().cancel()

        bluetoothHelper.stopListening()
        networkChangeHelper.unregister()
        locationChangeHelper.unregister()

        bluetoothLeScannerHelper.listener = null
        bluetoothLeScannerHelper.handler.removeCallbacks(bluetoothLeScannerHelper.startTask)
        bluetoothLeScannerHelper.handler.removeCallbacks(bluetoothLeScannerHelper.timeoutTask)
        if (bluetoothLeScannerHelper.isScanning) {
            bluetoothLeScannerHelper.stopScan(false)
        }
        bluetoothHelper.bluetoothEnabled.value = null
        bluetoothLeScannerHelper.deviceLiveData.value = null
        networkChangeHelper.networkState.value = null
        locationChangeHelper.locationLiveData.value = null

        AppLog.clearLogs()
        AppLog.logStatusLiveData.value = null

        // 关闭二维码fragment
        hideSenderQRCodeFragment()

        // Cancels a QR connect that was posted but has not yet run.
        mainHandler.removeCallbacks(senderConnectQRCodeTask)

        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        handleLottieAnimationViewStart()
    }

    // On every stop it clears the final-failure flag and pauses the animations. onStart resumes
    // only the ones that are visible.
    override fun onStop() {
        super.onStop()

        isHandleFinalPermissionFail = false
        handleLottieAnimationViewStop()

        connectTransferHelper.release()
    }

    private fun handleLottieAnimationViewStart() {
        if (lottieAnimationView.visibility == View.VISIBLE) {
            if (!lottieAnimationView.isAnimating) {
                lottieAnimationView.playAnimation()
            }
        }
        if (scanDeviceAnimationView.visibility == View.VISIBLE) {
            if (!scanDeviceAnimationView.isAnimating) {
                scanDeviceAnimationView.playAnimation()
            }
        }
    }

    private fun handleLottieAnimationViewStop() {
        if (lottieAnimationView.isAnimating) lottieAnimationView.pauseAnimation()
        if (scanDeviceAnimationView.isAnimating) scanDeviceAnimationView.pauseAnimation()
    }

    // Before navigating, it stores Bluetooth as the mode, the tap time and the device in the
    // ViewModel; the navigation itself carries only the bluetooth source string.
    private fun handleItemDeviceBluetoothClick(device: BluetoothDevice) {
        senderViewModel.handleModel = "MODEL_BLUETOOTH"
        senderViewModel.connectType = "TYPE_CONNECT_DEVICE_ICON"
        senderViewModel.clickDeviceTime = SystemClock.elapsedRealtime()

        clickScanResultStatistic()

        Analytics.onEvent(
            "sender_connecting",
            linkedMapOf(
                "used_time" to (SystemClock.elapsedRealtime() - startTime).toString(),
                "c1" to "bluetooth"
            )
        )
        senderViewModel.bluetoothDevice = device
        connectCount++
        AppLog.markConnecting()
        mainSenderListener?.hostFragment?.navigate(ActionSenderScanToConnect("bluetooth"))
    }

    // Reported once per fragment instance. used_time is measured to the tap time just stored, and
    // total_num is the adapter's item count at that moment.
    private fun clickScanResultStatistic() {
        if (!isClickBle) {
            isClickBle = true

            Analytics.onEvent(
                "click_scan_result",
                linkedMapOf(
                    "used_time" to (senderViewModel.clickDeviceTime - startTime).toString(),
                    "total_num" to senderScanDeviceAdapter.itemCount.toString()
                )
            )
        }
    }

    // indexOf is taken before addData, so -1 marks a device not yet listed; only then is the
    // no-devices panel hidden and the list shown. A repeated report of a known device goes only
    // through addData.
    private fun handleBluetoothDeviceWrapper(bdw: BluetoothDeviceWrapper?) {
        bdw ?: return

        val indexOf = senderScanDeviceAdapter.indexOf(bdw)
        senderScanDeviceAdapter.addData(bdw)
        if (indexOf == -1) {
            if (senderViewModel.isShowNotDeviceLayout) {
                isShowNotDeviceLayout(false)
            }

            // Checked after addData, so these analytics run only when the adapter is still empty
            // at this point.
            if (senderScanDeviceAdapter.isEmpty()) {
                // 扫描到设备就上报一次统计数据
                scanResultStatistic()
                handleScanQRCodeOrBleStatistic()
            }

            isShowRippleLayout(false)
            isShowScanLayout(false)

            deviceRecyclerView.visibility = View.VISIBLE
        }
    }

    private fun scanResultStatistic() {
        if (!isScanBle) {
            isScanBle = true

            Analytics.onEvent(
                "scan_result",
                linkedMapOf("used_time" to (SystemClock.elapsedRealtime() - startTime).toString())
            )
        }
    }

    // The password is masked in the log. A link missing a Wi-Fi name or password is dropped with
    // no change of state; otherwise the QR mode and model are stored and the connect task is
    // scheduled.
    private fun handleQRCodeWifiConnect(scanWifiModel: ScanWifiModel) {
        AppHelper.logVerbose(TAG, "scan wifiName = ${scanWifiModel.wifiName} ," +
                " wifiPwd = *** ," +
                "sid:${scanWifiModel.sid}")
        if (scanWifiModel.wifiName.isBlank() || scanWifiModel.wifiPwd.isBlank()) return

        senderViewModel.handleModel = "MODEL_SCAN_QR_CODE"
        senderViewModel.clickDeviceTime = SystemClock.elapsedRealtime()
        isHandleScanQRCode = true

        senderViewModel.connectType = "TYPE_CONNECT_SCAN_QR_CODE"
        senderViewModel.scanWifiModel = scanWifiModel

        // Removing before posting keeps at most one task pending: two reads 50 ms apart produce a
        // single navigation 100 ms after the second read.
        mainHandler.removeCallbacks(senderConnectQRCodeTask)
        mainHandler.postDelayed(senderConnectQRCodeTask, QR_CODE_DELAY_MILLIS)
    }

    // Sent once. c1 reports whether Bluetooth devices were already listed when the QR code was
    // used.
    private fun scanQRCodeStatistic() {
        if (!isScanQRCode) {
            isScanQRCode = true

            Analytics.onEvent(
                "scan_qrcode",
                linkedMapOf(
                    "used_time" to (SystemClock.elapsedRealtime() - startTime).toString(),
                    "c1" to (!senderScanDeviceAdapter.isEmpty()).toString()
                )
            )
        }
    }

    // Shared by the first QR connect and the first device result, so only the earlier of the two
    // is reported.
    private fun handleScanQRCodeOrBleStatistic() {
        if (!isScanQRCodeOrBle) {
            isScanQRCodeOrBle = true

            Analytics.onEvent(
                "scan_qr_ble_device",
                linkedMapOf("used_time" to (SystemClock.elapsedRealtime() - startTime).toString())
            )
        }
    }

    private fun exeHandleQRCodeResult(result: String) {
        // Only strings that UrlChecker accepts are used. The phone vibrates, and missing query
        // parameters become empty strings, e.g. a link with wifiName and wifiPwd but no sid gives
        // a blank sid.
        if (UrlChecker.isValidUrl(result)) {
            // 震动
            DisplayUtils.vibrate(requireContext())
            isScanResult = true

            ScanWifiModel().also { scanWifiModel ->
                Uri.parse(result).apply {
                    scanWifiModel.wifiName = getQueryParameter("wifiName") ?: ""
                    scanWifiModel.wifiPwd = getQueryParameter("wifiPwd") ?: ""
                    scanWifiModel.deviceName = getQueryParameter("deviceName") ?: ""
                    scanWifiModel.deviceValue = getQueryParameter("deviceValue") ?: ""
                    scanWifiModel.sid = getQueryParameter("sid") ?: ""
                }

                // 记录名称和value到全局变量
                scanQRCodeDeviceName = scanWifiModel.deviceName
                if (scanWifiModel.deviceValue.isNotBlank()) {
                    scanQRCodeDeviceValue = scanWifiModel.deviceValue.toIntOrNull() ?: scanQRCodeDeviceValue
                }

                handleQRCodeWifiConnect(scanWifiModel)
            }
        }
    }

    private fun handleBleStopScan() {
        // Always records the status, but shows the no-devices panel only when the list is empty
        // and no device tap or QR code has set another handle mode.
        val isEmpty = senderScanDeviceAdapter.isEmpty()
        // 记录页面状态
        senderViewModel.pageStatus = if (isEmpty) {
            "STATUS_NOT_DEVICES_FOUND"
        } else {
            "STATUS_DEFAULT"
        }

        // 必须是没有设备UI才能进行设置
        if (isEmpty && "MODEL_DEFAULT" == senderViewModel.handleModel) {
            isShowNotDeviceLayout()
        }
    }

    // Does nothing while the ripple view is absent or Bluetooth is off. Hiding the panel also
    // restarts scanning: pending start and timeout tasks are removed, an active scan is stopped,
    // and startTask is posted 150 ms later.
    private fun isShowNotDeviceLayout(isShow: Boolean = true) {
        scanRippleAreaCl ?: return

        if (!WifiController.isBluetoothEnabled()) return

        senderViewModel.isShowNotDeviceLayout = isShow
        if (isShow) {
            resetScanNotDeviceFoundLayout()
        } else {
            resetScanDeviceLayout()
            // 重启蓝牙扫描
            bluetoothLeScannerHelper.handler.removeCallbacks(bluetoothLeScannerHelper.startTask)
            bluetoothLeScannerHelper.handler.removeCallbacks(bluetoothLeScannerHelper.timeoutTask)
            if (bluetoothLeScannerHelper.isScanning) {
                bluetoothLeScannerHelper.stopScan(false)
            }
            bluetoothLeScannerHelper.handler.postDelayed(
                bluetoothLeScannerHelper.startTask,
                150L
            )
        }
    }

    // Once resumed, it hides the ripple area and both animations, switches the status area to the
    // help, retry and no-devices texts, and fades it in over DEFAULT_DURATION unless it is already
    // fully opaque.
    private fun resetScanNotDeviceFoundLayout() {
        lifecycleScope.launchWhenResumed {
            scanRippleAreaCl.apply {
                visibility = View.INVISIBLE
            }

            isShowRippleLayout(false)
            isShowScanLayout(false)

            scanStatusHelpIv.setImageResource(R.mipmap.ic_sender_help)
            scanStatusHelpTv.setText(R.string.help)
            scanStatusRetryIv.setImageResource(R.mipmap.ic_sender_retry)
            scanStatusRetryTv.setText(R.string.retry)
            scanStatusPromptTv.setText(R.string.no_devices_found)
            if (scanStatusAreaCl.alpha != 1f) {
                scanStatusAreaCl.animate().setDuration(DEFAULT_DURATION).alpha(1f).start()
            }

            scanStatusAreaCl.visibility = View.VISIBLE
        }
    }

    // With an empty list, the ripple and scan animations run and the status area is hidden. With
    // devices listed, the animations stop and the list is redrawn.
    private fun resetScanDeviceLayout() {
        lifecycleScope.launchWhenResumed {
            if (senderScanDeviceAdapter.isEmpty()) {
                scanRippleAreaCl.apply {
                    visibility = View.VISIBLE
                }

                scanDescTv.setText(R.string.scan_nearby_device)
                scanStatusAreaCl.visibility = View.INVISIBLE

                isShowRippleLayout()
                isShowScanLayout()

                deviceRecyclerView.visibility = View.GONE
            } else {
                isShowRippleLayout(false)
                isShowScanLayout(false)

                deviceRecyclerView.visibility = View.VISIBLE

                senderScanDeviceAdapter.notifyDataSetChanged()
            }
        }
    }

    // A hidden animation is cancelled rather than paused, and INVISIBLE keeps its space in the
    // layout.
    private fun isShowRippleLayout(isShow: Boolean = true) {
        lottieAnimationView ?: return

        if (isShow) {
            if (!lottieAnimationView.isAnimating) {
                lottieAnimationView.playAnimation()
            }

            lottieAnimationView.visibility = View.VISIBLE
        } else {
            lottieAnimationView.cancelAnimation()

            lottieAnimationView.visibility = View.INVISIBLE
        }
    }

    private fun isShowScanLayout(isShow: Boolean = true) {
        scanDeviceAnimationView ?: return

        if (isShow) {
            if (!scanDeviceAnimationView.isAnimating) {
                scanDeviceAnimationView.playAnimation()
            }

            scanDeviceAnimationView.visibility = View.VISIBLE
        } else {
            scanDeviceAnimationView.cancelAnimation()

            scanDeviceAnimationView.visibility = View.INVISIBLE
        }
    }

    // Null values, such as the one set in onDestroyView, are ignored. Turning Bluetooth on swaps
    // the panels and restarts scanning through isShowNotDeviceLayout(false).
    private fun handleEnableBluetooth(isEnabled: Boolean?) {
        lifecycleScope.launchWhenResumed {
            isEnabled ?: return@launchWhenResumed

            notOpenBluetoothCl.visibility = if (isEnabled) View.GONE else View.VISIBLE
            scanRippleAreaCl.visibility = if (isEnabled) View.VISIBLE else View.GONE

            if (isEnabled) {
                isShowNotDeviceLayout(false)
            }
        }
    }

    // Only an explicit false, and only while this tab is current, sends the host to the permission
    // error state. Clearing isResumeCheckNeedPermission makes onDestroy report
    // exit_not_permission.
    private fun handleNetworkChange(isThroughWifi: Boolean?) {
        lifecycleScope.launchWhenResumed {
            if (isThroughWifi != null && !isThroughWifi) {
                if (!isCurrentTabSelected()) return@launchWhenResumed

                isResumeCheckNeedPermission = false

                mainSenderListener?.navigateWithState(type, "STATE_PERMISSION_ERROR")
            }
        }
    }

    // Same handling as handleNetworkChange, applied to a lost location state.
    private fun handleLocationChange(isLocation: Boolean?) {
        lifecycleScope.launchWhenResumed {
            if (isLocation != null && !isLocation) {
                if (!isCurrentTabSelected()) return@launchWhenResumed

                isResumeCheckNeedPermission = false

                mainSenderListener?.navigateWithState(type, "STATE_PERMISSION_ERROR")
            }
        }
    }

    // Runs after the user returns from the app settings screen; it reports camera_false_ok if the
    // camera permission is now granted.
    private fun handleDetailSettingLauncher() {
        AppHelper.logDebug(TAG, "appDetailSettingLauncher called...")

        lifecycleScope.launchWhenResumed {
            if (PermissionChecker.checkPermissions(cameraPermissions)) {
                Analytics.onEvent("camera_false_ok", null)
            }
        }
    }

    // GRANTED reports the grant and navigates to the empty destination. DENIED opens the app
    // settings page through appDetailSettingLauncher. Other states are ignored.
    internal fun handlePermissionStateCallback(state: PermissionState) {
        lifecycleScope.launchWhenResumed {
            when (state) {
                PermissionState.GRANTED -> {
                    Analytics.onEvent("camera_false_ok", null)

                    mainSenderListener?.hostFragment?.navigate(ActionOnlyNavDirections(R.id.action_sender_scan_to_empty))
                }
                PermissionState.DENIED -> {
                    SettingsIntents.openSettingsAppDetails(appDetailSettingLauncher)
                }
                else -> Unit
            }
        }
    }

    // The camera panel is gone when isNeedCameraPermission returns true and visible otherwise.
    internal fun handleNeedCameraPermission() {
        val isNeed = isNeedCameraPermission()
        cameraPermissionCl.visibility = if (isNeed) View.GONE else View.VISIBLE
    }

    // True only when the guide needs the camera for this type and the camera permission is
    // granted; a type that does not need the camera always gives false.
    private fun isNeedCameraPermission(): Boolean {
        return if (PermissionGuideFragment.needsCameraPermission(type)) {
            PermissionChecker.checkPermissions(permissionArrayCamera)
        } else {
            false
        }
    }

    // Forwarded to the QR child; nothing happens while it is not shown.
    fun startCamera() {
        senderQRCodeFragment?.startCamera()
    }

    fun stopCamera() {
        senderQRCodeFragment?.stopCamera()
    }

    // True only when storage and location permissions are granted and, where the guide requires
    // them for this type, Wi-Fi and location services are on. For example, Wi-Fi off for a type
    // that needs WLAN gives false.
    private fun checkNeedPermission(): Boolean {
        val isSDCardGranted = PermissionChecker.checkPermissions(permissionArraySDCard)
        val isLocationGranted = PermissionChecker.checkPermissions(permissionArrayLocation)
        var needPermission = isSDCardGranted && isLocationGranted

        if (PermissionGuideFragment.needsWlan(type)) {
            val isWifiEnabled = WifiController.isWifiEnabled()
            needPermission = needPermission && isWifiEnabled
        }

        if (PermissionGuideFragment.needsLocation(type)) {
            val isLocationEnabled = WifiController.isLocationEnabled()
            needPermission = needPermission && isLocationEnabled
        }

        return needPermission
    }

    // A null rootCl means no view is present, so the tab counts as selected only when the host tag
    // matches and a live view exists.
    private fun isCurrentTabSelected(): Boolean {
        return (mainSenderListener?.hostFragment?.currentTag == "TAG_SENDER_SCAN") &&
                rootCl != null
    }

    // Does nothing unless this tab is current. A false result from checkNeedPermission sends the
    // host to the permission error state.
    fun checkResumePermission() {
        if (isCurrentTabSelected()) {
            handleNeedCameraPermission()

            isResumeCheckNeedPermission = checkNeedPermission()
            if (!isResumeCheckNeedPermission) {
                mainSenderListener?.navigateWithState(type, "STATE_PERMISSION_ERROR")
            }

            resetLogStringBuffer()
        }
    }

    // While reconnecting, the helper's pending timeout task is cancelled. Passing false only
    // clears the flag and leaves any timeout in place.
    fun updateTimeoutTaskFlag(isReconnecting: Boolean) {
        connectTransferHelper.reconnecting = isReconnecting
        if (true == isReconnecting) {
            connectTransferHelper.mainHandler.removeCallbacks(connectTransferHelper.timeoutTask)
        }
    }

    // Page name sent with the help page analytics event.
    fun pageName(): String {
        return "sender_scan"
    }

    companion object {
        const val TAG = "SenderScanFragment"

        /**
         * Length in milliseconds of the no-devices status area fade-in.
         */
        const val DEFAULT_DURATION = 1000L

        /**
         * Delay in milliseconds before a QR connect runs; a later read within this delay replaces
         * the pending one.
         */
        const val QR_CODE_DELAY_MILLIS = 100L
    }

    /** The host's side, through which the sender tab opens the help and permission pages. */
    interface OnSenderListener {
        fun navigateWithFrom(isFromMenu: Boolean, from: String)
        fun navigateWithState(enterFrom: String, state: String)
    }
}
