/*
 * Runs the receive screen. It brings up a Wi-Fi hotspot, or on one Android level reads the hotspot
 * already configured. It shows the hotspot's SSID, password and a QR code, and serves the same
 * credentials over a Bluetooth LE GATT server and advertisement. Hotspot results arrive through
 * modelLiveData and pass through updateHotspotModel, handleHotspotModel and
 * handleStartHotspot(model). A success stores the configuration and schedules UpdateAddressTask,
 * which polls local IP addresses and then launches the protocol start. A connectable user profile
 * seen while this tab is current leads to the transfer page. onDestroy shuts the hotspot and
 * protocol down unless a transfer was entered.
 */
package com.elvino.transfer.receive

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.wifi.WifiConfiguration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.R
import com.elvino.transfer.helper.ConnectTransferHelper
import com.elvino.transfer.info.viewmodel.PersonalInfoViewModel
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.model.DebugSetting
import com.elvino.transfer.model.HotspotModel
import com.elvino.transfer.model.LogStatus
import com.elvino.transfer.qrcode.viewmodel.QRCodeViewModel
import com.elvino.transfer.share.InviteInstallViewModel
import com.elvino.transfer.wlan.MainWLANFragment
import app.hotspot.BluetoothHelper
import app.hotspot.HotspotHeartbeatHelper
import app.hotspot.HotspotHelper
import app.hotspot.HotspotStateHelper
import app.hotspot.LocationChangeHelper
import app.hotspot.ServiceUuids
import app.hotspot.WifiConnectHelper
import app.wifi.WifiControllerFacade
import app.nav.holder.InstanceHolder
import app.nav.gatt.GattServerWrapper
import app.image.ImageLoaderProvider
import app.log.AppLogger
import app.transfer.FileTransferManager
import app.transfer.profile.UserProfile
import app.transfer.state.TransferGlobals
import app.util.Analytics
import app.util.AppHelper
import com.elvino.transfer.base.safeObserve
import app.util.AvatarUtils
import app.util.PermissionChecker2
import app.util.ResourceUtils
import app.util.UrlChecker
import com.elvino.transfer.ext.setClickListener
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Enumeration
import kotlinx.android.synthetic.main.frag_receive.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import norrator.hello.filetransfer.protocol.UserProfileViewModel

/**
 * The layout id is passed to the Fragment constructor, so the base onCreateView inflates
 * frag_receive; the overridden onCreateView only caches that result.
 */
class ReceiveFragment : Fragment(com.dorverel.share.transfer.R.layout.frag_receive) {

    companion object {
        const val TAG = "ReceiveFragment"

        /**
         * These type strings are sent as "c1" in the hotspot_fail page event raised by
         * showCreateReceiveFail.
         */
        const val TYPE_HOTSPOT_CREATE_FAIL = "HOTSPOT_CREATE_FAIL"
        const val TYPE_PROTOCOL_FAIL = "PROTOCOL_FAIL"
        const val TYPE_TIMEOUT_FAIL = "TIMEOUT_FAIL"

        /**
         * UpdateAddressTask reposts itself while updateAddressCount <= 10. Counting from 0 that
         * gives the first run plus 11 retries, 12 runs 300 ms apart (about 3.6 s), before it
         * starts the protocol even with a blank address.
         */
        const val MAX_UPDATE_ADDRESS_COUNT = 10
        const val ADDRESS_DEFAULT_DELAYED = 300L

        /**
         * innerStartHotspot allows 2 restarts, and zeroes the count once 2 * 60 * 1000 = 120000 ms
         * have passed since startHotspotTime. Because each start refreshes startHotspotTime, the
         * window is measured from the latest attempt. Example: restarts at 0 s and 30 s succeed,
         * one at 60 s is refused, and one at 151 s resets the count and goes through.
         */
        const val MAX_RESTART_HOTSPOT_COUNT = 2
        const val MAX_RESTART_HOTSPOT_TIME = 2 * 60 * 1000L

        /**
         * Length of the scale and fade-in applied to qrCodeAreaCl when the first QR bitmap
         * arrives.
         */
        const val QR_CODE_ANIM_DURATION = 700L
    }

    /**
     * Keeps the first inflated view so onCreateView hands back the same instance if the view is
     * created again.
     */
    private var rootView: View? = null
    /**
     * Host callback set from outside; while it is null, every navigation, tab check and
     * enter-transfer check is skipped or reads as false.
     */
    var mainReceiveListener: OnReceiveListener? = null

    /**
     * Holds the protocol start launched in GlobalScope by exeStartToTransfer, so onDestroyView can
     * cancel it.
     */
    private var exeStartToTransferJob: Job? = null

    /**
     * Checked together with the location permissions and the location setting in
     * checkNeedPermission.
     */
    private val permissionArraySDCard =
        arrayOf(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    private val permissionArrayLocation =
        arrayOf(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
        )

    /**
     * Owned by this fragment: listening starts in onViewCreated and stops in onDestroyView, where
     * its LiveData is also cleared.
     */
    private val bluetoothHelper = BluetoothHelper()
    /**
     * Shared singleton. This fragment installs its timeout listener in initListener and removes
     * it, with the pending timeout task, in onDestroy.
     */
    private val hotspotHelper = HotspotHelper.getInstance()
    /**
     * Scoped to this fragment; encodeQRCode results come back through qrCodeBitmapLiveData.
     */
    private val qrCodeViewModel: QRCodeViewModel by lazy {
        ViewModelProvider(this).get(QRCodeViewModel::class.java)
    }

    private val receiveViewModel: ReceiveViewModel by lazy {
        ViewModelProvider(this).get(ReceiveViewModel::class.java)
    }

    /**
     * Scoped to the activity, so the username is shared with other screens of the same activity.
     */
    private val personalInfoViewModel: PersonalInfoViewModel by lazy {
        ViewModelProvider(requireActivity()).get(PersonalInfoViewModel::class.java)
    }

    /**
     * Scoped to the activity, so hotspotModel and fromPage outlive a recreated fragment;
     * handleReceiveStart reads them to reuse an earlier hotspot result.
     */
    internal val inviteInstallViewModel: InviteInstallViewModel by lazy {
        ViewModelProvider(requireActivity()).get(InviteInstallViewModel::class.java)
    }

    // user_name
    private var username: String = ""

    // 用于更新IP地址
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Both timestamps use elapsedRealtime and are reset in onCreate. startViewTime measures time
     * on the page, and startHotspotTime measures time since the latest hotspot start for the
     * "used_time" analytics values.
     */
    private var startViewTime = SystemClock.elapsedRealtime()
    private var startHotspotTime = SystemClock.elapsedRealtime()

    /**
     * 获得设备名称
     */
    private fun getDeviceName(): String {
        // Builds the name once, as username followed by the Bluetooth name seed, and caches it in
        // deviceName. handleUsername later overwrites the cache whenever the username changes.
        if (deviceName.isEmpty()) {
            val usename = personalInfoViewModel.usernameLiveData.value ?: ""
            deviceName = usename + "" + BluetoothHelper.getOrCreateNameSeed()
        }
        return deviceName
    }

    internal fun handleEnableBluetooth(enable: Boolean?) {
        // Waits until the fragment is resumed, so the view lookups below run with the view
        // present.
        lifecycleScope.launchWhenResumed {
            if (enable == null) {
                return@launchWhenResumed
            }
            view?.findViewById<ConstraintLayout>(R.id.notOpenBluetoothCl)
                ?.let { notOpenBluetoothCl -> notOpenBluetoothCl.isVisible = !enable }
            if (enable) {
                // openGattServer returns at once until both wifiName and wifiPwd are known, so
                // turning Bluetooth on before the hotspot is up opens nothing.
                openGattServer()
            }
        }
    }

    /**
     * 更新采集热点的结果
     */
    private fun handleHotspotModel(model: HotspotModel?) {
        if (model == null) {
            return
        }
        // Stored before any check, so a later handleReceiveStart can reuse the model even if it
        // reported an error.
        inviteInstallViewModel.hotspotModel = model
        // Only models with handleType 100 reach the status handling; any other type only has its
        // error message shown.
        if (model.handleType == 100) {
            handleStartHotspot(model)
        }
        val errorMsg = model.errorMessage
        if (errorMsg.isBlank()) {
            return
        }
        // Returns quietly when the view is gone; the error text only goes to the debug log view.
        val logStatusTv = view?.findViewById<AppCompatTextView>(R.id.logStatusTv) ?: return
        AppLogger.showLogCollectSource(errorMsg, logStatusTv)
    }

    /**
     * 位置改变
     */
    internal fun handleLocationChange(isLocationEnable: Boolean?) {
        lifecycleScope.launchWhenResumed {
            // A null value is ignored. Only an explicit "disabled" while this tab is showing sends
            // the host to the permission error state.
            if (isLocationEnable != null && !isLocationEnable && isCurrentTabSelected()) {
                mainReceiveListener?.navigateToType(
                    "TYPE_RECEIVE",
                    "STATE_PERMISSION_ERROR"
                )
            }
        }
    }

    private fun handleQRCodeBitmap(bitmap: Bitmap?) {
        lifecycleScope.launchWhenResumed {
            if (bitmap == null) {
                return@launchWhenResumed
            }
            // Every non-null bitmap replaces the image, including later bitmaps for new
            // credentials.
            ImageLoaderProvider.getInstance().load(
                this@ReceiveFragment,
                requireView().findViewById<AppCompatImageView>(R.id.qrCodeIv),
                bitmap
            )
            // Once the area is visible, the entrance animation is not replayed.
            if (qrCodeAreaCl.isVisible) {
                return@launchWhenResumed
            }
            // Starts from zero scale and alpha and overshoots to full size over
            // QR_CODE_ANIM_DURATION.
            qrCodeAreaCl.apply {
                scaleX = 0f
                scaleY = 0f
                alpha = 0f
                isVisible = true
                animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(QR_CODE_ANIM_DURATION)
                    .setInterpolator(OvershootInterpolator())
                    .start()
            }
            inviteInstallCl.isVisible = true
        }
    }

    private fun handleReceiveStart() {
        // Both known values reuse a stored model that carries a wifiConfiguration and start a new
        // hotspot otherwise. FROM_RECEIVE is first turned back into FROM_DEFAULT, and any other
        // value does nothing.
        when (inviteInstallViewModel.fromPage) {
            "FROM_RECEIVE" -> {
                inviteInstallViewModel.fromPage = "FROM_DEFAULT"
                inviteInstallViewModel.hotspotModel?.wifiConfiguration?.let {
                    handleHotspotModel(inviteInstallViewModel.hotspotModel)
                } ?: run {
                    handleStartHotspot()
                }
            }
            "FROM_DEFAULT" -> {
                // 默认
                inviteInstallViewModel.hotspotModel?.wifiConfiguration?.let {
                    handleHotspotModel(inviteInstallViewModel.hotspotModel)
                } ?: run { handleStartHotspot() }
            }
            else -> {
            }
        }
    }

    private fun handleReceiveToTransferPage() {
        val connectUserProfileList = userProfileViewModel.userProfileLiveData.value
        // Requires at least one profile and a live view; the banner lookup serves only as a check
        // that the view exists.
        if (connectUserProfileList.isNullOrEmpty()) return
        if (view?.findViewById<ConstraintLayout>(R.id.notOpenBluetoothCl) == null) {
            return
        }

        val temp: Long = SystemClock.elapsedRealtime() - startViewTime
        val hashMap = LinkedHashMap<String, String>()
        hashMap["used_time"] = (temp).toString()
        Analytics.trackEvent("trans_connect", hashMap)
        // Passes a copy of the current list as the connected profiles before navigating.
        userProfileViewModel.setConnectUserProfile(connectUserProfileList.toList())
        TransferGlobals.isSlideFile = true
        TransferGlobals.currentSource = "receive"
        val value = mainReceiveListener
        // The host's enter-transfer flag is set before navigating, so later triggers from the
        // delayed task or the observer do not navigate again.
        if (value != null && !value.isEnterTransfer()) {
            value.setEnterTransferStatus(true)
            value.navigate(ActionOnlyNavDirections(com.dorverel.share.transfer.R.id.action_receive_to_transfer))
        }
    }

    private fun handleStartHotspot() {
        // On this path no hotspot is started. The existing AP configuration is wrapped in a
        // success model with handleType 100 and status 200, which is stored and followed directly
        // by the address lookup.
        if (WifiControllerFacade.isNougatMr1()) {
            wifiConfiguration = hotspotHelper.getWifiApConfiguration()
            val model = HotspotModel()
            model.sdkVersion = Build.VERSION.SDK_INT
            model.handleType = 100
            model.statusCode = 200
            model.wifiConfiguration = wifiConfiguration
            inviteInstallViewModel.hotspotModel = model
            startToTransfer()
            return
        }
        // 累计热点创建次数
        startHotspotCount++
        startHotspotTime = SystemClock.elapsedRealtime()
        val map = LinkedHashMap<String, String>()
        // startHotspotTime is set just above, so this value measures only the gap between those
        // two lines.
        map["used_time"] = (SystemClock.elapsedRealtime() - startHotspotTime).toString()
        Analytics.trackEvent("hotspot_create", map)
        // Marks an attempt as pending, so updateHotspotModel reports the next success or failure
        // to analytics only once.
        isStartHotspot = true
        // Unlike innerStartHotspot, this path does not add to reStartHotspotCount, so the restart
        // limit does not apply to it.
        hotspotHelper.startHotspot(true)
    }

    private fun handleStartHotspot(model: HotspotModel) {
        // 200 saves the configuration and schedules the IP lookup, 400 shows the failure screen,
        // and other codes are ignored.
        when (model.statusCode) {
            200 -> {
                wifiConfiguration = model.wifiConfiguration
                startToTransfer()
            }
            400 -> showCreateReceiveFail(TYPE_HOTSPOT_CREATE_FAIL)
        }
    }

    private fun handleUserProfile(
        connectUserProfileList: List<UserProfile>?,
        userProfileObserver: Observer<List<UserProfile>?>
    ) {
        AppHelper.logVerbose(TAG, "user found")
        // handleUserProfile receives only lists that ConnectTransferHelper.hasConnectableProfile
        // accepted in initLiveData.
        if (connectUserProfileList.isNullOrEmpty()) {
            return
        }
        lifecycleScope.launchWhenResumed {
            val isCurrentFragment = mainReceiveListener?.let {
                it.getCurrentTagFragment() == "TAG_RECEIVE"
            } ?: false
            if (isCurrentFragment) {
                // The observer removes itself only when this tab is current. On other tabs it
                // stays registered, and the next profile change tries again.
                userProfileViewModel.userProfileLiveData.removeObserver(userProfileObserver)
                if (WifiControllerFacade.isSupported()) {
                    handleReceiveToTransferPage()
                } else {
                    // Removing before posting keeps at most one delayed navigation queued when the
                    // facade reports no support.
                    mainHandler.removeCallbacks(receiveToTransferTask)
                    mainHandler.postDelayed(receiveToTransferTask, 2000L)
                }
            }
        }
    }

    private fun handleUsername(username: String?) {
        lifecycleScope.launchWhenResumed {
            this@ReceiveFragment.username = username ?: ""
            // Uses the same username-plus-seed form as getDeviceName, so the QR code and the label
            // agree.
            deviceName = this@ReceiveFragment.username + BluetoothHelper.getOrCreateNameSeed()

            view?.findViewById<AppCompatTextView>(R.id.deviceNameTv)?.text = deviceName
        }
    }

    private fun hideCreateReceiveFail() {
        view?.findViewById<AppCompatTextView>(R.id.createFailTopContentAreaTv)?.animate()?.cancel()
        view?.findViewById<View>(R.id.createFailLayout)?.isVisible = false
        view?.findViewById<ConstraintLayout>(R.id.contentCl)?.isVisible = true
        view?.findViewById<TextView>(R.id.receiveDescTv)?.isVisible = true

        // Retries after the failure screen is hidden: a new hotspot if none was recorded,
        // otherwise a new IP lookup and protocol start.
        resetHotspotConnect()
    }

    private fun initData() {
        val url = AvatarUtils.getAvatarRes()
        ImageLoaderProvider.getInstance().load(
            this,
            requireView().findViewById<AppCompatImageView>(R.id.deviceLogoIv),
            url
        )

        val isBluetoothEnabled = WifiControllerFacade.isBluetoothEnabled()
        // Sets the initial banner state; handleEnableBluetooth keeps it current afterwards.
        view?.findViewById<ConstraintLayout>(R.id.notOpenBluetoothCl)
            ?.let { notOpenBluetoothCl -> notOpenBluetoothCl.isVisible = !isBluetoothEnabled }
    }

    private fun initDebugData() {
        // The debug menu and log observers exist only while the debug setting is on.
        if (DebugSetting.isReceiveDebugWindow()) {
            view?.findViewById<AppCompatImageView>(R.id.menuSecondIv)?.apply {
                isVisible = true
            }?.setImageDrawable(ResourceUtils.getDrawable(com.dorverel.share.transfer.R.mipmap.ic_bar_search))
            view?.findViewById<AppCompatImageView>(R.id.menuSecondIv)?.setOnClickListener {
                if (logoStatusView.isVisible) {
                    logoStatusView.isVisible = false
                } else {
                    logoStatusView.isVisible = true
                }
            }
            initDebugLiveData()
        }
    }

    private fun initDebugLiveData() {
        // The two observers differ only by index; both feed the debug log view and are tied to the
        // view lifecycle.
        AppLogger.logStatusLiveData.safeObserve(
            viewLifecycleOwner,
            DebugStatusObserver(0, this)
        )
        AppLogger.debugStatusLiveData.safeObserve(
            viewLifecycleOwner,
            DebugStatusObserver(1, this)
        )
    }

    private fun initListener() {
        // Lets the shared helper report a hotspot start timeout back to this fragment; onDestroy
        // clears it.
        hotspotHelper.timeoutListener = hotspotTimeoutListener

        inviteRightCl.setClickListener(ReceiveFragmentClickHandler(0, this)
        )
        notOpenBluetoothOpenCl.setClickListener(ReceiveFragmentNoopClickHandler)
        createFailManualConnectCl.setClickListener(ReceiveFragmentClickHandler(1, this)
        )
    }

    private fun initLiveData() {
        // locationChangeHelper is created only on Oreo and later, so below that no location
        // observer is registered.
        locationChangeHelper?.locationLiveData?.observe(
            viewLifecycleOwner,
            ReceiveFragmentObserver(0, this)
        )

        bluetoothHelper.bluetoothEnabled.safeObserve(
            viewLifecycleOwner,
            ReceiveFragmentObserver(1, this)
        )

        // Every model, including a repeat, goes through updateHotspotModel; onDestroyView sets
        // this value to null and updateHotspotModel ignores null.
        hotspotHelper.modelLiveData.safeObserve(viewLifecycleOwner, object : Observer<HotspotModel?> {
                override fun onChanged(hotspotModel: HotspotModel?) {
                    updateHotspotModel(hotspotModel)
                }
            })
        qrCodeViewModel.qrCodeBitmapLiveData.safeObserve(viewLifecycleOwner, object : Observer<Bitmap?> {
            override fun onChanged(bitmap: Bitmap?) {
                handleQRCodeBitmap(bitmap)
            }
        })
        personalInfoViewModel.usernameLiveData.safeObserve(viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(username: String?) {
                handleUsername(username)
            }
        })
        userProfileViewModel.userProfileLiveData.safeObserve(viewLifecycleOwner, object :
            Observer<List<UserProfile>?> {
            override fun onChanged(connectUserProfileList: List<UserProfile>?) {
                if (ConnectTransferHelper.hasConnectableProfile(connectUserProfileList)) {
                    // Passes the observer itself so handleUserProfile can unregister it after it
                    // has acted.
                    handleUserProfile(connectUserProfileList, this)
                }
            }
        })
        HotspotHeartbeatHelper.wifiApClosedLiveData.safeObserve(
            viewLifecycleOwner,
            ReceiveFragmentObserver(2, this)
        )
        HotspotStateHelper.apStateLiveData.safeObserve(viewLifecycleOwner, object : Observer<Int?> {
            override fun onChanged(state: Int?) {
                // Any non-null AP state change calls restartHotspot with isRestart false. On API
                // level N_MR1, with this tab showing, that leads to the permission error state
                // rather than a restart.
                lifecycleScope.launchWhenResumed {
                    // 热点状态变化后尝试重新开启热点
                    if (state != null) {
                        restartHotspot()
                    }
                }
            }
        })
    }

    private fun isCurrentTabSelected(): Boolean {
        // contentCl is a synthetic view lookup, so this also fails when no view exists.
        return mainReceiveListener?.getCurrentTagFragment() == "TAG_RECEIVE" &&
                contentCl != null
    }

    private fun isHotspotContent(): Boolean {
        // Both SSID and password must be non-blank. A network with an empty password never gets a
        // GATT server.
        return wifiName.isNotBlank() && wifiPwd.isNotBlank()
    }

    private fun isHotspotCreateFail(hotspotModel: HotspotModel?): Boolean {
        return hotspotModel != null &&
                hotspotModel.handleType == 100 &&
                hotspotModel.statusCode == 400
    }

    private fun isHotspotCreateSuccess(hotspotModel: HotspotModel?): Boolean {
        return hotspotModel != null &&
                hotspotModel.handleType == 100 &&
                hotspotModel.statusCode == 200
    }

    private fun isHotspotCreateSuccessAndroid25(): Boolean {
        // True only on the level where the existing AP configuration is read rather than a hotspot
        // started, and only if that configuration exists.
        return WifiControllerFacade.isNougatMr1() && hotspotHelper.getWifiApConfiguration() != null
    }

    private fun isReceiveLocationEnabled(): Boolean {
        // Location services must be enabled only on Oreo and later; on earlier levels this check
        // always passes.
        if (WifiControllerFacade.isOreoOrLater()) {
            return WifiControllerFacade.isLocationEnabled()
        }
        return true
    }


    private fun openGattServer() {
        if (!isHotspotContent()) {
            return
        }
        // The wrapper lives in a shared holder, so the server, service and advertisement are set
        // up once. Later calls, from any fragment instance, only refresh the credentials at the
        // end.
        val openGattServerHelper = InstanceHolder.getInstance()
        val context: Context = requireActivity()
        // Takes the current credentials up front; they are written to the wrapper after setup,
        // whether or not a server was created on this call.
        val wifiName = this.wifiName
        val wifiPwd = this.wifiPwd
        var gattServerWrapper = openGattServerHelper.store
        if (gattServerWrapper == null) {
            gattServerWrapper = GattServerWrapper()
            openGattServerHelper.store = gattServerWrapper
            val manager =
                context.applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            // If the system returns no server, the wrapper stays stored without one and no service
            // or advertising is set up.
            val server = manager.openGattServer(context, gattServerWrapper.gattServerCallback)
            if (server != null) {
                gattServerWrapper.gattServer = server
                // The primary service exposes three characteristics: one readable with
                // notifications and a readable and writable descriptor, one read-only, and one
                // write-only.
                val service = BluetoothGattService(
                    ServiceUuids.SERVICE_UUID,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY
                )
                val notifyCharacteristic = BluetoothGattCharacteristic(
                    ServiceUuids.NOTIFY_CHARACTERISTIC_UUID,
                    BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ
                )
                notifyCharacteristic.addDescriptor(
                    BluetoothGattDescriptor(
                        ServiceUuids.DESCRIPTOR_UUID,
                        BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE
                    )
                )
                service.addCharacteristic(notifyCharacteristic)
                service.addCharacteristic(
                    BluetoothGattCharacteristic(
                        ServiceUuids.READ_CHARACTERISTIC_UUID,
                        BluetoothGattCharacteristic.PROPERTY_READ,
                        BluetoothGattCharacteristic.PERMISSION_READ
                    )
                )
                service.addCharacteristic(
                    BluetoothGattCharacteristic(
                        ServiceUuids.WRITE_CHARACTERISTIC_UUID,
                        BluetoothGattCharacteristic.PROPERTY_WRITE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE
                    )
                )
                server.addService(service)
                gattServerWrapper.bluetoothAdapter = manager.adapter

                // 蓝牙名称: 品牌字节 + 名称种子字节 + 用户名
                val userName: String = AppHelper.getUserName()
                val brand = Build.BRAND
                // Five brand names, compared without case, each map to their own byte and every
                // other brand maps to 65; updateHotspotQRCode uses the same table as device type.
                val brandByte = when {
                    "Huawei".equals(brand, true) -> 66
                    "Xiaomi".equals(brand, true) -> 67
                    "OPPO".equals(brand, true) -> 68
                    "vivo".equals(brand, true) -> 69
                    "samsung".equals(brand, true) -> 70
                    else -> 65
                }.toByte()
                val seedByte = BluetoothHelper.getOrCreateNameSeed().toByte()
                val bytes = userName.toByteArray(Charsets.UTF_8)
                // Layout: brand byte, seed byte, then the UTF-8 username. Example: username "Ann"
                // gives 5 bytes, [brand, seed, 'A', 'n', 'n'].
                val nameBytes = ByteArray(bytes.size + 2)
                nameBytes[0] = brandByte
                nameBytes[1] = seedByte
                bytes.forEachIndexed { index, byte ->
                    nameBytes[index + 2] = byte
                }
                val bluetoothName = String(nameBytes, Charsets.UTF_8)
                AppHelper.logDebug(
                    "OpenGattServerHelper",
                    "userName:$userName ,bluetoothName:$bluetoothName"
                )
                // Renames the local Bluetooth adapter. The advertisement below includes the device
                // name, so scanners see this composed name.
                gattServerWrapper.bluetoothAdapter?.name = bluetoothName
                gattServerWrapper.openTime = SystemClock.elapsedRealtime()
                AppLogger.flushLogs()
                AppLogger.addLog(name = "NAME_OPEN_GATT_SERVER", message = "GATT openGattServer")
                gattServerWrapper.advertiser = gattServerWrapper.bluetoothAdapter?.bluetoothLeAdvertiser

                // The advertisement carries the TX power level, the service UUID and the device
                // name, and is sent in balanced mode at high power as connectable.
                val builder = AdvertiseData.Builder()
                builder.setIncludeTxPowerLevel(true)
                builder.addServiceUuid(ParcelUuid(ServiceUuids.SERVICE_UUID))
                builder.setIncludeDeviceName(true)
                val data = builder.build()

                val settingsBuilder = AdvertiseSettings.Builder()
                settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                settingsBuilder.setConnectable(true)
                val settings = settingsBuilder.build()

                // Advertising starts only when the wrapper allows it and the adapter provides an
                // LE advertiser; otherwise the server is open but not advertised.
                if (gattServerWrapper.canAdvertise()) {
                    val advertiser = gattServerWrapper.advertiser
                    if (advertiser != null) {
                        AppLogger.addLog(
                            name = "NAME_OPEN_GATT_SERVER_OPEN_SUCCESS_BEFORE",
                            message = "GATT startAdvertising",
                            tag = gattServerWrapper.logTag
                        )
                        advertiser.startAdvertising(settings, data, gattServerWrapper.advertiseCallback)
                    }
                }
            }
        }
        gattServerWrapper.wifiName = wifiName
        gattServerWrapper.password = wifiPwd
    }

    private fun resetHotspotConnect() {
        // A null configuration means no hotspot result has been accepted yet.
        if (wifiConfiguration == null) {
            handleStartHotspot()
        } else {
            startToTransfer()
        }
    }

    private fun checkNeedPermission(): Boolean {
        // True only when both permission sets are granted and, on Oreo and later, location
        // services are on.
        return PermissionChecker2.hasPermissions(permissionArraySDCard)
                && PermissionChecker2.hasPermissions(permissionArrayLocation)
                && isReceiveLocationEnabled()
    }

    fun restartHotspot(isRestart: Boolean = false) {
        lifecycleScope.launchWhenResumed {
            AppHelper.logDebug(TAG, "restartHotspot called...")
            // Only on this exact API level, and only when the call is not marked as a restart and
            // this tab is showing, does it redirect instead of restarting.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                if (!isRestart && isCurrentTabSelected()) {
                    mainReceiveListener?.navigateToType(
                        "TYPE_RECEIVE",
                        "STATE_PERMISSION_ERROR"
                    )
                    return@launchWhenResumed
                }
            }
            innerStartHotspot()
        }
    }

    private fun innerStartHotspot() {
        val temp = SystemClock.elapsedRealtime()
        // Example: the last start was 130000 ms ago, which is at least 120000, so the count
        // returns to 0 and this restart is allowed.
        if (temp - startHotspotTime >= MAX_RESTART_HOTSPOT_TIME) {
            reStartHotspotCount = 0
        }

        // After two restarts inside the window, further AP state changes are ignored until the
        // window expires.
        if (reStartHotspotCount >= MAX_RESTART_HOTSPOT_COUNT) {
            return
        }
        // 累计热点创建次数
        startHotspotCount++
        reStartHotspotCount++
        startHotspotTime = SystemClock.elapsedRealtime()
        val map = LinkedHashMap<String, String>()
        map["used_time"] = (SystemClock.elapsedRealtime() - startHotspotTime).toString()
        Analytics.trackEvent("hotspot_create", map)
        isStartHotspot = true
        hotspotHelper.startHotspot(true)
    }

    internal fun showCreateReceiveFail(type: String) {
        // The failure layout is looked up first; without a view nothing happens and the protocol
        // keeps running.
        if (view?.findViewById<View>(R.id.createFailLayout) == null) return
        // 热点创建失败停止协议
        FileTransferManager.stopProtocol("create_receive_fail")
        view?.findViewById<View>(R.id.createFailLayout)?.isVisible = true
        view?.findViewById<ConstraintLayout>(R.id.contentCl)?.isVisible = false
        view?.findViewById<TextView>(R.id.receiveDescTv)?.isVisible = false
        // Retry logs an event and hides the failure screen, which in turn calls
        // resetHotspotConnect.
        view?.findViewById<ConstraintLayout>(R.id.createFailRetryCl)?.setOnClickListener {
            val ext1 = pageName()
            Analytics.trackEventWithPage("hotspot_fail_retry", ext1, null)
            hideCreateReceiveFail()
        }

        //启动动画
        view?.findViewById<AppCompatTextView>(R.id.createFailTopContentAreaTv)?.let { createFailTopContentAreaTv ->
            createFailTopContentAreaTv.alpha = 0f
            createFailTopContentAreaTv.animate().alpha(1f).start()
        }

        val page = "hotspot_fail"
        val extra = LinkedHashMap<String, String>()
        extra["page_from"] = page
        extra["c1"] = type
        // Reports the failure page with the type, for example TIMEOUT_FAIL, as "c1"; the debug
        // path passes an empty type.
        Analytics.trackPage("", extra)
    }

    private fun startToTransfer() {
        // Removing before posting keeps a single pending lookup even when success is reported more
        // than once.
        mainHandler.removeCallbacks(updateAddressTask)
        mainHandler.postDelayed(updateAddressTask, ADDRESS_DEFAULT_DELAYED)
    }

    internal fun updateDebugStatusLog(logStatus: LogStatus?) {
        // Null entries are dropped; otherwise only the message text is shown.
        if (logStatus == null) {
            return
        }
        AppLogger.showLogCollectSource(
            logStatus.message,
            view?.findViewById<AppCompatTextView>(R.id.logStatusTv)
        )
    }

    internal fun updateDebugStatusLog(message: String?) {
        AppLogger.showLogCollectSource(
            message,
            view?.findViewById<AppCompatTextView>(R.id.logStatusTv)
        )
    }

    /**
     * 更新采集热点的结果
     */
    private fun updateHotspotModel(hotspotModel: HotspotModel?) {
        if (hotspotModel == null) {
            return
        }
        lifecycleScope.launchWhenResumed {
            AppHelper.logDebug(TAG, "hotspotLiveData called...")
            // A success and a failure event are each sent at most once per start attempt, because
            // each clears isStartHotspot.
            if (isHotspotCreateSuccess(hotspotModel) && isStartHotspot) {
                isStartHotspot = false
                val ssid = hotspotModel.wifiConfiguration?.SSID
                val map = LinkedHashMap<String, String>()
                map["used_time"] = (SystemClock.elapsedRealtime() - startHotspotTime).toString()
                if (ssid != null && ssid.isNotBlank()) {
                    map["c1"] = ssid
                }
                Analytics.trackEvent("hotspot_success", map)
            }
            if (isHotspotCreateFail(hotspotModel) && isStartHotspot) {
                isStartHotspot = false
                val errorMessage = hotspotModel.errorMessage
                val map = LinkedHashMap<String, String>()
                map["used_time"] = (SystemClock.elapsedRealtime() - startHotspotTime).toString()
                if (errorMessage != null && errorMessage.isNotBlank()) {
                    map["c1"] = errorMessage
                }
                Analytics.trackEvent("hotspot_fail", map)
            }
            // Every non-null model is forwarded, whether or not an analytics event was sent.
            handleHotspotModel(hotspotModel)
        }
    }

    /**
     * 更新SSID, password, device name 二维码
     * @param ssid wifi ssid
     * @param password wifi password
     */
    private fun updateHotspotQRCode(ssid: String, password: String) {
        val deviceName = getDeviceName()
        val brand = Build.BRAND
        val deviceType = when {
            "Huawei".equals(brand, true) -> 66
            "Xiaomi".equals(brand, true) -> 67
            "OPPO".equals(brand, true) -> 68
            "vivo".equals(brand, true) -> 69
            "samsung".equals(brand, true) -> 70
            else -> 65
        }
        val ispProvider = AppHelper.getIspProvider()
        // The content combines SSID, password, device name, brand-derived type and the value from
        // getIspProvider. Encoding is asynchronous, and the bitmap comes back through
        // qrCodeBitmapLiveData to handleQRCodeBitmap.
        val url = UrlChecker.buildQrContent(ssid, password, deviceName, deviceType, ispProvider)
        qrCodeViewModel.encodeQRCode(url)
    }

    /**
     * 更新相关的wifi配置
     */
    internal fun updateWifiConfig(wifiConfiguration: WifiConfiguration?) {
        // Skips null configurations and calls made without a view.
        if (wifiConfiguration == null) {
            return
        }
        if (view?.findViewById<AppCompatTextView>(R.id.wifiNameTv) == null) {
            return
        }
        if (view?.findViewById<AppCompatTextView>(R.id.wifiNameTv) == null) {
            return
        }

        // 展示热点内容区域
        view?.findViewById<View>(R.id.createFailLayout)?.isVisible = false
        view?.findViewById<ConstraintLayout>(R.id.contentCl)?.isVisible = true
        view?.findViewById<TextView>(R.id.receiveDescTv)?.isVisible = true

        // Null SSID or key become empty strings, which keeps isHotspotContent false and the GATT
        // server closed.
        receiveViewModel.currentStatus = "STATUS_HOTSPOT_OPEN"
        this@ReceiveFragment.wifiName = wifiConfiguration.SSID ?: ""
        this@ReceiveFragment.wifiPwd = wifiConfiguration.preSharedKey ?: ""
        AppHelper.logDebug(
            TAG,
            "ssid: $wifiName ,preSharedKey: ******"
        )
        view?.findViewById<AppCompatTextView>(R.id.wifiNameTv)?.text =
            ResourceUtils.getString(com.dorverel.share.transfer.R.string.receive_wifi_name, wifiName)
        view?.findViewById<AppCompatTextView>(R.id.wifiPwdTv)?.text =
            ResourceUtils.getString(com.dorverel.share.transfer.R.string.receive_wifi_pwd, wifiPwd)
        updateHotspotQRCode(wifiName, wifiPwd)

        // 这是只需要开启服务
        if (WifiControllerFacade.isBluetoothEnabled()) {
            openGattServer()
        }
        // 开始监听 hotspot 是否正常存在
        if (HotspotHeartbeatHelper.isHotspotOpen(1)) {
            HotspotHeartbeatHelper.scheduleHeartbeat(3000L)
        } else {
            if (HotspotStateHelper.apStateReceiver == null) {
                HotspotStateHelper.apStateReceiver = HotspotStateHelper.ApStateReceiver()
                val filter = IntentFilter()
                filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED")
                ResourceUtils.getContext().registerReceiver(HotspotStateHelper.apStateReceiver, filter)
            }
        }
        val ext1 =
            (SystemClock.elapsedRealtime() - startViewTime).toString()
        val ext2 = ipAddress
        val ext3 = wifiName
        val hotspotHelper = HotspotHelper.getInstance()
        val hashMap = LinkedHashMap<String, String>()
        hashMap["used_time"] = ext1.toString()
        if (ext2.isNotBlank()) {
            hashMap["c1"] = ext2
        }
        // "c1" is sent only when an address is known; the AP state and current SSID are always
        // sent, with a missing SSID sent as "".
        hashMap["c2"] = hotspotHelper.getWifiApState().toString()
        hashMap["c3"] = WifiConnectHelper.getCurrentSsid() ?: ""
        hashMap["c4"] = ext3
        Analytics.trackEvent("hotspot_ip_address", hashMap)
    }

    fun cancelHotspotHeartbeat() {
        HotspotHeartbeatHelper.stopHeartbeat()
    }

    fun pageName(): String {
        return "receive"
    }

    // region override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment has no arguments; a missing "state" becomes
        // "".
        currentState = requireArguments().getString("state", "")
        // Only a normal entry reports the time since the receive click was recorded in
        // MainViewModel.
        if ("STATE_NORMAL" == currentState) {
            val receiveClickTime = MainViewModel.receiveClickTime
            val map = LinkedHashMap<String, String>()
            map["used_time"] = (SystemClock.elapsedRealtime() - receiveClickTime).toString()
            Analytics.trackEvent("enter_receive", map)
        }
        // Both clocks start together, and the restart and address retry counters begin at zero for
        // this instance.
        startViewTime = SystemClock.elapsedRealtime()
        startHotspotTime = startViewTime
        // 重置重试次数
        reStartHotspotCount = 0
        updateAddressCount = 0
        if (WifiControllerFacade.isOreoOrLater()) {
            locationChangeHelper = LocationChangeHelper()
        }
        locationChangeHelper?.register()
        // On the level that reuses an existing AP, success is reported at creation because no
        // start result will arrive through modelLiveData.
        if (isHotspotCreateSuccessAndroid25()) {
            val temp: Long = SystemClock.elapsedRealtime()
            val configuration = hotspotHelper.getWifiApConfiguration()
            val ext1 = configuration?.SSID
            val map = LinkedHashMap<String, String>()
            map["used_time"] = (temp - startHotspotTime).toString()
            if (ext1 != null && ext1.isNotBlank()) {
                map["c1"] = ext1
            }
            Analytics.trackEvent("hotspot_success", map)
        }
        val isShow = ResourceUtils.getContext().getSharedPreferences("spfile", Context.MODE_PRIVATE)
            .getBoolean("PERMISSION_DESC_RECEIVE_SHOW", false)
        // Once the receive permission description has been shown, the companion
        // PERMISSION_DESC_RECEIVE flag is also set to true in the same preferences file.
        if (isShow) {
            ResourceUtils.getContext().getSharedPreferences("spfile", Context.MODE_PRIVATE).edit()
                .putBoolean("PERMISSION_DESC_RECEIVE", true).apply()
        }
        // When set, onViewCreated shows the failure screen in place of starting a hotspot.
        isDebugReceiveHotspotFail = DebugSetting.isReceiveHotspotFail()
    }

    /**
     * Set when a hotspot start is requested; cleared by the first success or failure model, or by
     * a timeout.
     */
    private var isStartHotspot = false
    private var currentState = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reuses the first view, so later passes return the cached instance rather than inflating
        // again.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState)
        }
        return rootView
    }

    override fun onDestroyView() {
        // Cancels a protocol start still pending from UpdateAddressTask.
        exeStartToTransferJob?.cancel()

        bluetoothHelper.bluetoothEnabled.value = null
        bluetoothHelper.stopListening()

        AppLogger.clearLogs()
        AppLogger.flushLogs()

        // Nulling these values keeps a new view from replaying an old model or bitmap; both
        // handlers ignore null.
        hotspotHelper.modelLiveData.value = null
        qrCodeViewModel.qrCodeBitmapLiveData.value = null

        // Removes both pending main-thread tasks and resets the retry counter, so a later view
        // starts a full round of address attempts.
        mainHandler.removeCallbacks(updateAddressTask)
        mainHandler.removeCallbacks(receiveToTransferTask)
        updateAddressCount = 0

        // 取消心跳
        cancelHotspotHeartbeat()
        super.onDestroyView()
    }

    /**
     * Written by UpdateAddressTask; updateWifiConfig reports it as "c1" when it is not blank.
     */
    private var ipAddress = ""
    /**
     * A single instance, so removeCallbacks in startToTransfer and onDestroyView matches whatever
     * was posted.
     */
    private val updateAddressTask = UpdateAddressTask()

    private var wifiName = ""
    private var wifiPwd = ""

    private var locationChangeHelper: LocationChangeHelper? = null

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so revoking a permission or turning off location while away
        // sends the user to the permission error state.
        checkResumePermission()
    }

    /**
     * 检验权限是否授权
     */
    fun checkResumePermission() {
        // Only acts while this tab is showing; on other tabs missing permissions are not reported.
        if (isCurrentTabSelected() && !checkNeedPermission()) {
            mainReceiveListener?.navigateToType(
                "TYPE_RECEIVE",
                "STATE_PERMISSION_ERROR"
            )
        }
    }

    /**
     * 执行心跳检测
    */
    fun exeHotspotHeartbeat() {
        // Schedules the heartbeat with the same 3000 ms argument updateWifiConfig uses.
        HotspotHeartbeatHelper.scheduleHeartbeat(3000L)
    }

    override fun onDestroy() {
        // 发送时间
        val ext1 =
            (SystemClock.elapsedRealtime() - startViewTime).toString()
        val ext2 = startHotspotCount
        val extra = LinkedHashMap<String, String>()
        extra["used_time"] = ext1
        // "c1" carries the number of start requests and is left out when none were made.
        if (ext2 > 0) {
            extra["c1"] = ext2.toString()
        }
        Analytics.trackEvent("exit_hotspot_count", extra)
        hotspotHelper.timeoutListener = null
        // Removes a pending timeout so it cannot fire after this fragment is gone.
        hotspotHelper.handler.removeCallbacks(hotspotHelper.timeoutTask)
        locationChangeHelper?.unregister()

        AppLogger.closeLogs()

        // 判断是否进入传输页面
        val connectUserProfileList = userProfileViewModel.userProfileLiveData.value
        val isSlideFile = TransferGlobals.isSlideFile
        var isEnterTransfer = false
        val isSendEnterTransfer = mainReceiveListener?.isEnterTransfer()

        // The transfer counts as entered if the host flag is set or the slide-file global is true.
        isEnterTransfer = (isSendEnterTransfer ?: false) || isSlideFile
        // The hotspot is released and the protocol stopped unless there is at least one connected
        // profile and a transfer was entered; only then do both survive for the transfer page.
        if (connectUserProfileList.isNullOrEmpty() || !isEnterTransfer) {
            // 未进入传输页面时关闭热点并停止协议
            hotspotHelper.release()
            FileTransferManager.stopProtocol("receive_page_stop")
        }
        // Clears the activity-scoped state, so the next receive screen starts a new hotspot rather
        // than reusing this one.
        inviteInstallViewModel.hotspotModel = null
        inviteInstallViewModel.fromPage = "FROM_DEFAULT"

        val apStateReceiver = HotspotStateHelper.apStateReceiver
        // The receiver is shared through HotspotStateHelper; unregistering also cancels its
        // pending runnable and clears the reference for the next registration.
        if (apStateReceiver != null) {
            ResourceUtils.getContext().unregisterReceiver(apStateReceiver)
            HotspotStateHelper.apStateReceiver = null
            HotspotStateHelper.handler.removeCallbacks(HotspotStateHelper.apStateRunnable)
        }
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The ripple plays only between onStart and onStop.
        if (!rippleAnimationView.isAnimating) {
            rippleAnimationView.playAnimation()
        }
        rippleAnimationView.isVisible = true
    }

    override fun onStop() {
        super.onStop()
        if (rippleAnimationView.isAnimating) {
            rippleAnimationView.cancelAnimation()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and listeners are set up first and observers registered before Bluetooth listening
        // starts, so the first Bluetooth state reaches its observer.
        initData()
        initDebugData()
        initListener()
        initLiveData()
        bluetoothHelper.startListening()
        // The start decision waits until resume, so the view and the host listener are in place
        // first.
        lifecycleScope.launchWhenResumed {
            if (isDebugReceiveHotspotFail) {
                showCreateReceiveFail("")
            } else {
                handleReceiveStart()
            }
        }
    }

    // endregion

    /**
     * 获取本机的局域网IP地址
     */
    inner class UpdateAddressTask : Runnable {
        /**
         * Walks all interfaces and keeps the last site-local address seen, stopping early at the
         * first address containing "192.168.43". Any exception ends the search with whatever
         * address was found so far.
         */
        override fun run() {
            var enumeration: Enumeration<NetworkInterface>? = null
            var address = ""
            try {
                enumeration = NetworkInterface.getNetworkInterfaces()
                var stop = false
                while (enumeration != null && enumeration.hasMoreElements() && !stop) {
                    val networkInterface = enumeration.nextElement()
                    val inetAddresses: Enumeration<InetAddress> =
                        networkInterface?.inetAddresses ?: continue
                    while (inetAddresses.hasMoreElements()) {
                        val ip = inetAddresses.nextElement()
                        if (ip != null && ip.isSiteLocalAddress) {
                            address = ip.hostAddress ?: ""
                            // 找到热点网段的IP后停止
                            if (address.contains("192.168.43")) {
                                stop = true
                                break
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
            }

            ipAddress = address
            AppHelper.logDebug(TAG, "ipAddress:$ipAddress")
            // Example: on the fifth run no address is found and updateAddressCount is 4, so the
            // task is reposted 300 ms later and the count becomes 5. Once the count reaches 11, or
            // an address is found, the protocol start runs.
            if (ipAddress.isBlank() && updateAddressCount <= MAX_UPDATE_ADDRESS_COUNT) {
                mainHandler.removeCallbacks(updateAddressTask)
                mainHandler.postDelayed(updateAddressTask, ADDRESS_DEFAULT_DELAYED)
                updateAddressCount++
            } else {
                // 协议开始尝试执行
                exeStartToTransfer(wifiConfiguration)
            }
        }
    }

    private fun exeStartToTransfer(wifiConfiguration: WifiConfiguration?) {
        // The job is kept so onDestroyView can cancel a pending protocol start.
        exeStartToTransferJob = ExeStartTransferCoroutine(this, wifiConfiguration).run(GlobalScope)
    }

    /**
     * One instance, so handleUserProfile and onDestroyView can cancel the pending delayed
     * navigation.
     */
    private val receiveToTransferTask = ReceiveToTransferTask()

    /**
     * 在非热点模式下延时进度传输页面展示成功
     */
    inner class ReceiveToTransferTask : Runnable {
        override fun run() {
            // Runs the same checks as the direct path, so a view destroyed or profiles cleared
            // during the 2000 ms delay stops the navigation.
            handleReceiveToTransferPage()
        }
    }

    // 数据
    private var deviceName = ""
    /**
     * Incremented by both start paths and never reset; onDestroy reports it.
     */
    private var startHotspotCount = 0
    /**
     * Reset in onCreate and onDestroyView; startToTransfer leaves it unchanged, so retries carry
     * over between lookups in the same view.
     */
    private var updateAddressCount = 0
    /**
     * Counts only innerStartHotspot calls within the current 120000 ms window.
     */
    private var reStartHotspotCount = 0
    private var isDebugReceiveHotspotFail = false

    /**
     * Set by both handleStartHotspot paths; null tells resetHotspotConnect that no hotspot has
     * succeeded yet.
     */
    private var wifiConfiguration: WifiConfiguration? = null

    /**
     * Scoped to the activity, so the connected-profile list survives this fragment and is read
     * again in onDestroy.
     */
    internal val userProfileViewModel: UserProfileViewModel by lazy {
        ViewModelProvider(requireActivity()).get(UserProfileViewModel::class.java)
    }

    /**
     * Created with the fragment and installed on the shared helper in initListener.
     */
    private val hotspotTimeoutListener = HotspotTimeoutListener(this)

    class HotspotTimeoutListener(private val fragment: ReceiveFragment) :
        HotspotHelper.TimeoutListener {
        override fun onTimeout() {
            AppHelper.logVerbose(TAG, "hotspot open timeout...")
            // Clearing the flag keeps a late result from being reported as the outcome of this
            // attempt.
            fragment.isStartHotspot = false
            // The failure screen appears only once the fragment is resumed again.
            fragment.lifecycleScope.launchWhenResumed {
                fragment.showCreateReceiveFail(TYPE_TIMEOUT_FAIL)
            }
        }
    }

    /** The host's side, which the receive tab navigates and keeps the "entered transfer" flag through. */
    interface OnReceiveListener {
        /**
         * Used with "TYPE_RECEIVE" and "STATE_PERMISSION_ERROR" when location or permissions are
         * missing.
         */
        fun navigateToType(enterFrom: String, state: String)
        /**
         * Compared with "TAG_RECEIVE" to decide whether the receive tab is showing.
         */
        fun getCurrentTagFragment(): String
        /**
         * Read before navigating and in onDestroy to decide whether the hotspot stays up.
         */
        fun isEnterTransfer(): Boolean
        fun setEnterTransferStatus(status: Boolean)
        fun navigate(directions: NavDirections)
        fun getFragment(): BaseFragment
    }
}
