/*
 * Runs the first step of sharing the app's APK over a hotspot: it starts a hotspot, shows its name
 * and password, and enables a Next button that moves to the second step. Once permissions are
 * granted, a HotspotStarter is posted on a main-thread Handler with a 500 ms delay. The hotspot
 * helper then publishes a HotspotModel through LiveData, and handleHotspotModel turns it into the
 * shown credentials. The heartbeat helper reports when the access point closes, and the fragment
 * restarts the hotspot a limited number of times within a two-minute window. The activity-scoped
 * InviteInstallViewModel keeps the last model, so a recreated view can redraw without starting
 * again, and its fromPage value decides whether leaving tears the hotspot down.
 */
package com.elvino.transfer.share

import android.graphics.LightingColorFilter
import android.net.wifi.WifiConfiguration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController

import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.model.HotspotModel
import com.dorverel.share.transfer.R as AppR

import app.hotspot.CorePermissionHelper
import app.hotspot.HotspotHeartbeatHelper
import app.hotspot.HotspotHelper as HotspotStateManager
import app.util.ResourceUtils
import app.util.AppHelper
import app.wifi.WifiControllerFacade
import app.image.ImageLoaderProvider
import com.elvino.transfer.ext.setClickListener as debounceClick

class HotspotShareApkOneFragment : BaseFragment(AppR.layout.frag_hotspot_share_apk_one) {

    companion object {

        const val TAG = "HotspotShareApkOneFragment"

        /**
         * Delay in milliseconds between a permission grant or restart request and the actual
         * start.
         */
        private const val START_HOTSPOT_TIME = 500L

        /**
         * A start is allowed while reStartHotspotCount <= 2, so up to three starts happen per
         * window. The count goes back to 0 once 120000 ms have passed since the last start.
         */
        private const val MAX_RESTART_HOTSPOT_COUNT = 2
        private const val MAX_RESTART_HOTSPOT_TIME = 120_000L
    }

    private val hotspotHelper = HotspotStateManager.getInstance()
    private val corePermissionHelper = CorePermissionHelper(this)

    /**
     * Scoped to the activity, so the stored model and fromPage outlive this fragment's view and
     * are shared with the next step.
     */
    private val inviteInstallViewModel: InviteInstallViewModel by lazy {
        ViewModelProvider(requireActivity()).get(InviteInstallViewModel::class.java)
    }

    /**
     * Set in handlePermissionSuccess and never cleared here, so onViewCreated on a recreated view
     * does not schedule a second start.
     */
    private var isStartHotspot = false

    private val mainHandler = Handler(Looper.getMainLooper())
    private val startHotspotTask = HotspotStarter()

    private var reStartHotspotCount = 0
    private var startHotspotTime = 0L

    /**
     * The pending start is cancelled first. When fromPage is "FROM_RECEIVE" the hotspot, heartbeat
     * and stored model are left running for that flow.
     */
    override fun onDestroy() {
        AppHelper.logDebug(TAG, "onDestroy called...")
        mainHandler.removeCallbacks(startHotspotTask)
        if (inviteInstallViewModel.fromPage != "FROM_RECEIVE"){
            inviteInstallViewModel.hotspotModel = null
            hotspotHelper.cancelHotspot()
            HotspotHeartbeatHelper.stopHeartbeat()
        }
        super.onDestroy()
    }
    /**
     * Clears the shared LiveData values so that later observers get null as the stored latest
     * value, not this screen's old grant or model.
     */
    override fun onDestroyView() {
        AppHelper.logDebug(TAG, "onDestroyView called...")
        corePermissionHelper.permissionGranted.value = null
        hotspotHelper.modelLiveData.value = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
        initLiveData()
        // Both branches reuse a stored model that has a wifi configuration, or else start when all
        // permissions are held and no start has been scheduled yet. Any other fromPage does
        // neither.
        when(inviteInstallViewModel.fromPage){
            "FROM_DEFAULT"->{
                val hotspotModel = inviteInstallViewModel.hotspotModel
                if (hotspotModel?.wifiConfiguration != null) {
                    handleHotspotModel(hotspotModel)
                }else{
                    if (corePermissionHelper.checkAllPermissions()&&!isStartHotspot) {
                        handlePermissionSuccess()
                    }
                }

            }
            "FROM_RECEIVE"->{
                val hotspotModel = inviteInstallViewModel.hotspotModel
                if (hotspotModel?.wifiConfiguration != null) {
                    handleHotspotModel(hotspotModel)
                }else{
                    if (corePermissionHelper.checkAllPermissions()&& !isStartHotspot) {
                        handlePermissionSuccess()
                    }
                }
            }
        }
    }

    private fun initLiveData() {
        // The granted value itself is ignored; any emission schedules a start.
        corePermissionHelper.permissionGranted.safeObserve(viewLifecycleOwner, Observer {
            handlePermissionSuccess()
        })
        hotspotHelper.modelLiveData.safeObserve(viewLifecycleOwner, Observer { buildConfigData ->
            handleHotspotModel(buildConfigData as HotspotModel?)
        })
        // Only HotspotStarter increments the counter. For example, after starts at 0 s, 10 s and
        // 20 s the count is 3 and a close at 30 s is ignored. A close at 150 s is 130 s past the
        // last start, so the count resets and the hotspot restarts.
        HotspotHeartbeatHelper.wifiApClosedLiveData.safeObserve(viewLifecycleOwner, Observer {
            if (SystemClock.elapsedRealtime() - startHotspotTime >= MAX_RESTART_HOTSPOT_TIME) {
                reStartHotspotCount = 0
            }
            if (reStartHotspotCount <= MAX_RESTART_HOTSPOT_COUNT) {
                restartHotspot()
            }
        })
    }

    /**
     * Removing the callback before posting it again collapses repeated calls within 500 ms into
     * one pending start.
     */
    private fun handlePermissionSuccess() {
        isStartHotspot = true
        mainHandler.removeCallbacks(startHotspotTask)
        mainHandler.postDelayed(startHotspotTask, START_HOTSPOT_TIME)
    }

    private fun restartHotspot() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            // On Android 7.1 go back instead of restarting the hotspot
            findNavController().popBackStack()
        } else {
            handlePermissionSuccess()
        }
    }

    /**
     * On Android 7.1 it reads the existing access point configuration instead of starting a
     * hotspot, and leaves the screen if WifiControllerFacade is unsupported. Otherwise it starts a
     * hotspot under the restart cap and stamps the start time that the window is measured from.
     */
    inner class HotspotStarter : Runnable {
        override fun run() {
            when {
                WifiControllerFacade.isNougatMr1() -> {
                    if (WifiControllerFacade.isSupported()) {
                        updateWifiConfig(hotspotHelper.getWifiApConfiguration())
                    } else {
                        findNavController().popBackStack()
                    }
                }
                else -> {
                    if (SystemClock.elapsedRealtime() - startHotspotTime >= MAX_RESTART_HOTSPOT_TIME) {
                        reStartHotspotCount = 0
                    }
                    if (reStartHotspotCount <= MAX_RESTART_HOTSPOT_COUNT) {
                        reStartHotspotCount += 1
                        startHotspotTime = SystemClock.elapsedRealtime()
                        hotspotHelper.startHotspot()
                    }
                }
            }
        }
    }

    /**
     * On Android 7.1 the model is ignored and the current access point configuration is shown.
     * Otherwise a non-null model is stored for later redraws, and credentials are shown only for
     * handleType 100 with statusCode 200.
     */
    private fun handleHotspotModel(it: HotspotModel?) {
        when {
            WifiControllerFacade.isNougatMr1() -> {
                updateWifiConfig(hotspotHelper.getWifiApConfiguration())
            }
            else -> {
                if (it != null) {
                    inviteInstallViewModel.hotspotModel = it
                    when (it.handleType) {
                        100 -> {
                            handleStartHotspot(it)
                        }
                    }
                }
            }
        }
    }

    private fun handleStartHotspot(model: HotspotModel) {
        when (model.statusCode) {
            200 -> {
                updateWifiConfig(model.wifiConfiguration)
            }
        }
    }

    /**
     * A null configuration does nothing. Name and password are shown, and Next is enabled, only
     * when both are non-blank. If the heartbeat helper reports the hotspot open for 1, the
     * heartbeat is stopped and scheduled again with 3000L.
     */
    private fun updateWifiConfig(wifiConfiguration: WifiConfiguration?) {
        wifiConfiguration?.let {
            val wifiName: String = it.SSID ?: ""
            val wifiPwd: String = it.preSharedKey ?: ""
            // Only the name is logged; the password is masked.
            AppHelper.logDebug(TAG, "wifiName: $wifiName ,wifiPwd: ***")
            if (wifiName.isNotBlank() && wifiPwd.isNotBlank()) {
                requireView().findViewById<AppCompatTextView>(R.id.wifiNameTv).text = wifiName
                requireView().findViewById<AppCompatTextView>(R.id.wifiPasswordTv).text = wifiPwd

                requireView().findViewById<AppCompatTextView>(R.id.nextTv).alpha = 1F
                requireView().findViewById<AppCompatTextView>(R.id.nextTv).isEnabled = true
            }

            if (HotspotHeartbeatHelper.isHotspotOpen(1)) {
                HotspotHeartbeatHelper.stopHeartbeat()
                HotspotHeartbeatHelper.scheduleHeartbeat(3000L)
            }

        }
    }

    private fun initData() {
        requireView().findViewById<AppCompatTextView>(R.id.titleTv).setText(AppR.string.hotspot_send_apk)
        requireView().findViewById<View>(R.id.toolbar).setBackgroundColor(
            ResourceUtils.getColor(AppR.color.colorPrimary)
        )
        // Next stays dimmed and disabled until updateWifiConfig receives non-blank credentials.
        requireView().findViewById<TextView>(R.id.nextTv).alpha = 0.5F
        requireView().findViewById<TextView>(R.id.nextTv).isEnabled = false
        ImageLoaderProvider.getInstance().load(
            requireView().findViewById<AppCompatImageView>(R.id.contentIv),
            AppR.mipmap.ic_hotspot_share_apk_wlan
        )

        val defaultTutorialDrawable = ResourceUtils.getDrawable(AppR.mipmap.ic_two_link_tutorial)
        defaultTutorialDrawable?.let {
            // A LightingColorFilter with multiply 0 replaces every RGB channel with the add color
            // and keeps alpha, so the tutorial image becomes a silhouette in color_dark_filter.
            it.colorFilter = LightingColorFilter(
                0,
                ResourceUtils.getColor(AppR.color.color_dark_filter)
            )
            requireView().findViewById<AppCompatImageView>(R.id.twoLinkIv).setImageDrawable(it)
        }
    }

    private fun initListener() {
        requireView().findViewById<AppCompatImageView>(R.id.backIv).setOnClickListener {
            onBackPressed()
        }
        val nextTv = requireView().findViewById<AppCompatTextView>(R.id.nextTv)
        // Debounced so that a quick double tap does not navigate to the second step twice.
        nextTv.debounceClick(action = {
            navigate(ActionOnlyNavDirections(AppR.id.action_hotspot_share_apk_one_to_two))
        })
    }

    override fun getNavigateId(): Int {
        return AppR.id.hotspotShareApkOneFragment
    }
}
