/*
 * Shows the devices found on the same Wi-Fi network, along with this device's avatar, user name
 * and current network name, and sends the user's choices to the host through
 * OnWLANConnectListener. When the view is created, the fragment sets up the list, click handlers
 * and observers. It draws the current device list at once, and it registers the location watcher
 * right away but the network watcher only after a one-second delay. Each resume restarts a
 * one-second debounced start of the transfer protocol and checks that location is on. That start
 * fills the shared view model and then sets TransferGlobals flags from the protocol's result.
 * Analytics events mark entering the page, clicks and leaving the page.
 */
package com.elvino.transfer.wlan

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.elvino.transfer.R
import com.elvino.transfer.widget.FuckViewPager2RecyclerView
import com.elvino.transfer.wlan.adapter.WLANUserListAdapter
import com.elvino.transfer.ext.setClickListener as click
import app.hotspot.LocationChangeHelper
import app.hotspot.NetworkChangeHelper
import app.hotspot.WifiConnectHelper
import app.image.ImageLoaderProvider
import app.transfer.FileTransferManager
import app.transfer.profile.UserProfile
import app.transfer.state.TransferGlobals
import app.util.Analytics
import app.util.AppHelper as ApplicationUtils
import app.util.AvatarUtils
import app.util.ResourceUtils
import app.wifi.WifiControllerFacade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import java.util.LinkedHashMap

/**
 * Every callback to the host is null-checked, so events are silently dropped until the host sets
 * onWLANConnectListener.
 */
class WLANConnectFragment : Fragment(com.dorverel.share.transfer.R.layout.frag_wlan_connect) {

    /**
     * Created once per fragment instance and kept across view recreations; initData attaches it to
     * each new RecyclerView.
     */
    private val userListAdapter: WLANUserListAdapter = WLANUserListAdapter()

    /**
     * Scoped to the activity, so the profile list and protocol fields are shared with the host
     * activity. The first access needs the fragment to be attached, or requireActivity throws.
     */
    private val userProfileViewModel by lazy {
        ViewModelProvider(this.requireActivity()).get(UserProfileViewModel::class.java)
    }

    var onWLANConnectListener: OnWLANConnectListener? = null

    interface OnWLANConnectListener {

        /**
         * Called only for profiles that are ready or have retryCount > 0, and only once the
         * fragment is resumed.
         */
        fun onDeviceSelected(userProfile: UserProfile)

        fun onWifiClick()

        fun onHotspotSwitch()

        fun onPermissionMissing()

        /**
         * Queried only in onDestroy for the exit event; if no listener is set, this counts as
         * false.
         */
        fun isTransferring(): Boolean

        fun onInviteClick()

    }

    /**
     * Needs the view to exist, so it is called from onViewCreated before the listeners and
     * observers are set up.
     */
    private fun initData() {
        val recyclerView =
            requireView().findViewById<FuckViewPager2RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = userListAdapter
    }

    private fun initListener() {
        // The item is cast to UserProfile, which assumes the adapter only holds profiles. The
        // click event is reported before the gate below, so clicks on unusable devices are counted
        // too. Example: isReady false and retryCount 0 give c1 "0" and ext0 "0", the event is
        // sent, and no selection follows.
        userListAdapter.setOnItemClickListener { view, position, item ->
            val userProfile = item as UserProfile
            val isReady = userProfile.isReady
            val isRetry = userProfile.retryCount > 0
            val params = LinkedHashMap<String, String>()
            params["page_from"] = "samewifi"
            params["c1"] = if (isReady) "1" else "0"
            params["ext0"] = if (isRetry) "1" else "0"
            Analytics.reportEvent("click_device", params)
            if (!(userProfile.isReady || userProfile.retryCount > 0)) {
                return@setOnItemClickListener
            }
            // lifecycleScope follows the fragment, not its view. A click made while paused is held
            // until resume and dropped if the fragment is destroyed first.
            lifecycleScope.launchWhenResumed {
                onWLANConnectListener?.onDeviceSelected(userProfile)
            }
        }

        // Both invite views send the same event and the same callback.
        requireView().findViewById<ConstraintLayout>(R.id.inviteCl).click {
            Analytics.logEvent("samewifi_invite", null)
            this.onWLANConnectListener?.onInviteClick()
        }

        requireView().findViewById<AppCompatTextView>(R.id.wlanInstallFriendTv).click {
            Analytics.logEvent("samewifi_invite", null)
            this.onWLANConnectListener?.onInviteClick()
        }

        requireView().findViewById<ConstraintLayout>(R.id.shareOnlineCl).click {
            Analytics.logEvent("sender_page_clickwifi", null)
            this.onWLANConnectListener?.onWifiClick()
        }

        requireView().findViewById<AppCompatTextView>(R.id.settingHotspotTv).click {
            Analytics.logEvent("sender_page_switchhot", null)
            this.onWLANConnectListener?.onHotspotSwitch()
        }

    }

    /**
     * All three observers are tied to viewLifecycleOwner, so a recreated view registers fresh
     * ones. List emissions are applied only while resumed; emissions that arrive while paused are
     * queued and run in order on resume.
     */
    private fun initLiveData() {
        (userProfileViewModel.userProfileLiveData).safeObserve(
            this.viewLifecycleOwner,
            Observer { userProfileList: List<UserProfile>? ->
                lifecycleScope.launchWhenResumed {
                    handleUserProfile(userProfileList)
                }
            })
        // The emitted network state is ignored; any change simply redraws the header and the
        // panels.
        networkChangeHelper.networkState.safeObserve(
            this.viewLifecycleOwner,
            Observer { _ ->
                lifecycleScope.launchWhenResumed {
                    updateAllDeviceContent()
                }
            }
        )
        // The location value is only a trigger; handleLocationChange ignores it and rechecks the
        // current setting.
        this.locationChangeHelper.locationLiveData
            .safeObserve(this.viewLifecycleOwner, Observer { it ->
                handleLocationChange(it)
            })
    }


    /**
     * A null list and an empty list both count as having no devices, so the install hint is shown.
     */
    private fun isUserProfileEmpty(): Boolean {
        val userProfileList = userProfileViewModel.userProfileLiveData.value
        return userProfileList == null || userProfileList.isEmpty()
    }

    /**
     * Redraws the text and avatar first, then the panel visibility.
     */
    fun updateAllDeviceContent() {
        updateDeviceContent()
        updateDeviceContentState()
    }

    private fun updateDeviceContent() {
        val avatar = AvatarUtils.getAvatar()
        ImageLoaderProvider.getImageLoader()
            .load(this, requireView().findViewById<AppCompatImageView>(R.id.deviceLogoIv), avatar)
        requireView().findViewById<AppCompatTextView>(R.id.deviceNameATv).text =
            ApplicationUtils.getUserName()

        val notConnectedWifi =
            ResourceUtils.getString(com.dorverel.share.transfer.R.string.wlan_not_connected)
        // A null or blank SSID falls back to the not-connected text.
        var realWifiName = WifiConnectHelper.connectedSsid
        if (realWifiName.isNullOrBlank()) {
            realWifiName = notConnectedWifi
        }
        // The SSID is only shown while Wi-Fi is enabled
        val wifiName = if (WifiControllerFacade.isWifiEnabled()) realWifiName else notConnectedWifi

        requireView().findViewById<AppCompatTextView>(R.id.wlanInstallWifiNameTv)?.text = wifiName

        requireView().findViewById<AppCompatTextView>(R.id.wifiNameATv).text = wifiName
    }

    /**
     * The install hint and the device list are mutually exclusive, while the settings panel
     * depends only on Wi-Fi. Example: Wi-Fi on, blank SSID and two profiles show the list, hide
     * the hint and show the settings panel.
     */
    private fun updateDeviceContentState() {
        val isDeviceEmpty = isUserProfileEmpty()
        val isWifiEnabled = WifiControllerFacade.isWifiEnabled()
        val wifiName = WifiConnectHelper.connectedSsid
        val isConnectedWifi = isWifiEnabled && !wifiName.isNullOrBlank()

        requireView().findViewById<ConstraintLayout>(R.id.wlanInstallCl).visibility =
            if (isDeviceEmpty) View.VISIBLE
            else View.GONE
        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.recyclerView).visibility =
            if (isDeviceEmpty) View.GONE
            else View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.wlanSettingCl).visibility =
            if (!isConnectedWifi) View.VISIBLE
            else View.GONE
    }

    /**
     * Runs before any view exists. c1 is "1" only when Wi-Fi is enabled and the SSID is not blank.
     */
    override fun onCreate(arguments: Bundle?) {
        super.onCreate(arguments)

        val wifiName = WifiConnectHelper.connectedSsid
        val isConnectedWifi =
            WifiControllerFacade.isWifiEnabled() && !wifiName.isNullOrBlank()

        val params = LinkedHashMap<String, String>()
        params["page_from"] = "samewifi"
        params["c1"] = if (isConnectedWifi) "1" else "0"
        Analytics.reportEvent("enter_page", params)
    }


    /**
     * Returns (ready, not ready) counts from the current LiveData value. Example: three profiles
     * with one ready give (1, 2); a null or empty list gives (0, 0).
     */
    private fun getUserOnlineOfflinePair(): Pair<Int, Int> {
        var onlineNum = 0
        var offlineNum = 0
        val userProfileList = userProfileViewModel.userProfileLiveData.value
        if (!userProfileList.isNullOrEmpty()) {
            for (user in userProfileList) {
                if (user.isReady) {
                    onlineNum++
                } else {
                    offlineNum++
                }
            }
        }
        return Pair(onlineNum, offlineNum)
    }

    /**
     * The counts come from the activity-scoped view model, which is still readable after the view
     * is gone. The event is reported before super.onDestroy.
     */
    override fun onDestroy() {
        val pair = getUserOnlineOfflinePair()
        val isTransferring = onWLANConnectListener?.isTransferring() ?: false
        val onlineNum = pair.first
        val offlineNum = pair.second
        val params = LinkedHashMap<String, String>()
        params["page_from"] = "samewifi"
        params["c1"] = onlineNum.toString()
        params["c4"] = offlineNum.toString()
        params["ext0"] = if (isTransferring) "1" else "0"
        Analytics.reportEvent("exit_page", params)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // A start still waiting its second would otherwise run for a page that is gone.
        exeStartToTransferJob?.cancel()
        this.networkChangeHelper.unregister()
        this.locationChangeHelper.unregister()
        // Removing the pending runnables stops them from firing against a destroyed view.
        this.mainHandler.removeCallbacks(startProtocolTask)
        this.mainHandler.removeCallbacks(networkChangeTask)
        super.onDestroyView()
    }

    /**
     * Each resume re-runs the debounced protocol start, so resuming twice within a second starts
     * the protocol only once.
     */
    override fun onResume() {
        super.onResume()
        handleStartProtocol()
        checkResumePermission()
    }

    /**
     * The adapter must be attached before listeners and observers. The direct handleUserProfile
     * call draws the current list without waiting for an emission.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
        initLiveData()
        handleUserProfile(this.userProfileViewModel.userProfileLiveData.value)
        // Removing before posting leaves at most one pending network task.
        this.mainHandler.removeCallbacks(networkChangeTask)
        // Network registration is deferred one second, and then again until the fragment is
        // resumed.
        this.mainHandler.postDelayed(networkChangeTask, 1000L)
        this.locationChangeHelper.register()
    }

    /**
     * The argument is unused; the check reads the location setting itself.
     */
    private fun handleLocationChange(it: Boolean?) {
        lifecycleScope.launchWhenResumed {
            checkResumePermission()
        }
    }

    /**
     * True means no prompt is needed. Below API 26 this is always true; from API 26 on it mirrors
     * whether location is enabled.
     */
    private fun checkNeedPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val result =
                WifiControllerFacade.isLocationEnabled()
            result
        } else {
            true
        }
    }

    /**
     * Can fire on every resume and every location change while location stays off, so the host may
     * be called repeatedly.
     */
    fun checkResumePermission() {
        val permission = checkNeedPermission()
        if (!permission) {
            onWLANConnectListener?.onPermissionMissing()
        }
    }

    /**
     * Holds the outer GlobalScope job, which is not tied to any lifecycle, so only explicit cancel
     * calls stop it.
     */
    internal var exeStartToTransferJob: Job? = null

    /**
     * Runs the delayed tasks on the main thread; both task types are removed from it in
     * onDestroyView.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    val startProtocolTask = StartProtocolTask()

    inner class StartProtocolTask : Runnable {

        // Starts the protocol only once the fragment is resumed, using the same debounce as
        // onResume.
        override fun run() {
            lifecycleScope.launchWhenResumed {
                handleStartProtocol()
            }
        }

    }

    internal fun handleStartProtocol() {
        // Cancelling the previous job restarts the one-second wait, so only the latest call within
        // that second reaches startProtocol.
        this.exeStartToTransferJob?.cancel()
        // The inner launches are children of this job, so cancelling it also cancels the delay and
        // the main-thread block that has not started yet.
        this.exeStartToTransferJob = GlobalScope.launch {
            launch(Dispatchers.IO) {
                delay(1000)
                launch(Dispatchers.Main) {
                    userProfileViewModel.fromSid = ApplicationUtils.getIspProvider()
                    userProfileViewModel.fromDid = ApplicationUtils.getDid()
                    userProfileViewModel.username = ApplicationUtils.getUserName()

                    // Avatar type is picked from the device brand
                    val brand = Build.BRAND
                    // The brand comparison ignores case, and any brand not listed gets 65.
                    userProfileViewModel.avatarType = when {
                        "Huawei".equals(brand, true) -> 66
                        "Xiaomi".equals(brand, true) -> 67
                        "OPPO".equals(brand, true) -> 68
                        "vivo".equals(brand, true) -> 69
                        "samsung".equals(brand, true) -> 70
                        else -> 65
                    }

                    userProfileViewModel.sender = false
                    // The protocol receives the freshly filled view model, with the sender flag
                    // set to false just above, and a callback that starts user discovery.
                    val result = FileTransferManager.startProtocol(
                        userProfileViewModel,
                        false
                    ) {
                        FileTransferManager.discoverUser("", false)
                    }
                    // Both branches clear the same six globals before setting one flag. Result 0
                    // leaves isTransferActive true, result 1 leaves isReceiveMode true, and any
                    // other result leaves the globals untouched.
                    when (result) {
                        0 -> {
                            TransferGlobals.isTransferActive = false
                            TransferGlobals.isReceiveMode = false
                            TransferGlobals.isSlideFile = false
                            TransferGlobals.isManualWifi = false
                            TransferGlobals.currentUserProfile = null
                            TransferGlobals.transferCount = 0
                            TransferGlobals.isTransferActive = true
                        }
                        1 -> {
                            TransferGlobals.isTransferActive = false
                            TransferGlobals.isReceiveMode = false
                            TransferGlobals.isSlideFile = false
                            TransferGlobals.isManualWifi = false
                            TransferGlobals.currentUserProfile = null
                            TransferGlobals.transferCount = 0
                            TransferGlobals.isReceiveMode = true
                        }

                    }
                }
            }
        }
    }

    /**
     * Stops only a running protocol, so calling it twice is harmless.
     */
    internal fun handleStopProtocol() {
        if (FileTransferManager.isProtocolStarted) {
            FileTransferManager.stopProtocol("wlan")
        }
    }

    /**
     * Clears the shared profile state and empties the list; panel visibility changes only on the
     * next redraw.
     */
    fun updateProtocol() {
        this.userProfileViewModel.reset()
        this.userListAdapter.setData(null)
    }

    inner class NetworkChangeTask : Runnable {

        override fun run() {
            // Registration waits until the fragment is resumed, and the task is removed if the
            // view is destroyed first.
            lifecycleScope.launchWhenResumed {
                networkChangeHelper.register()
            }
        }

    }

    /**
     * Created once per fragment but registered and unregistered with each view, so a recreated
     * view reuses the same instances.
     */
    private val networkChangeHelper = NetworkChangeHelper()

    private val networkChangeTask = NetworkChangeTask()

    private val locationChangeHelper = LocationChangeHelper()

    /**
     * updateDeviceContentState reads the LiveData value rather than this argument, so the panels
     * follow the view model's current list.
     */
    internal fun handleUserProfile(userProfileList: List<UserProfile>?) {
        updateAllDeviceContent()
        this.userListAdapter.setData(userProfileList)
    }

}
