/*
 * Switches among three child pages inside containerFl: a sender scan page, a receive page and a
 * same‑Wi‑Fi connect page. The first page is picked from the navigation argument type, a first-run
 * flag in the spfile preferences and the current Wi‑Fi state. replaceFragment hides every child
 * and shows or creates the target by tag, and updateSelectedFragment stops the outgoing page's
 * camera, heartbeat or protocol session and starts the incoming one's. Child pages reach back
 * through listener objects that read and write the shared isEnterTransfer flag and navigate for
 * the host. On destroy, global transfer flags decide which analytics events are logged, and back
 * presses go through an exit dialog that stops the protocol before popping.
 */
package com.elvino.transfer.wlan

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import app.ad.interstitial.loader.InterstitialManager
import app.image.ImageLoaderProvider
import app.nav.ActionReceiveToPermission
import app.nav.ActionSenderScanToInstallHelp
import app.nav.ActionSenderScanToInviteInstall
import app.nav.ActionSenderScanToPermission
import app.transfer.FileTransferManager
import app.transfer.profile.UserProfile
import app.report.ActionReporter
import app.transfer.udp.AppConstants
import app.transfer.state.EnterTransferPageStatistic
import app.transfer.state.TransferGlobals
import app.util.Analytics
import app.util.AppHelper
import app.util.ResourceUtils
import app.wifi.WifiControllerFacade
import com.elvino.transfer.ext.setClickListener as setOnClick
import com.dorverel.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.receive.ReceiveFragment
import com.elvino.transfer.sender.SenderScanFragment
import com.elvino.transfer.sender.viewmodel.SenderViewModel
import com.elvino.transfer.setting.PermissionGuideFragment
import com.elvino.transfer.wlan.dialog.SwitchWLANDialogFragment
import kotlinx.android.synthetic.main.frag_main_wlan.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import norrator.hello.filetransfer.protocol.UserProfileViewModel

class MainWLANFragment : BaseFragment(R.layout.frag_main_wlan) {

    /**
     * Scoped to the activity, so it is the same instance the child pages get from the activity;
     * its live data drives the red dot, and it is reset whenever the sender or receive page is
     * entered.
     */
    private val userProfileViewModel by lazy {
        ViewModelProvider(requireActivity()).get(UserProfileViewModel::class.java)
    }

    companion object {
        /**
         * The three TAG_ values serve both as child fragment tags and as values of currentTag; the
         * two FIRST_ values are boolean keys in the spfile preferences.
         */
        const val TAG_SENDER_SCAN = "TAG_SENDER_SCAN"
        const val TAG_RECEIVE = "TAG_RECEIVE"
        const val TAG_WLAN_CONNECT = "TAG_WLAN_CONNECT"
        const val TAG = "MainWLANFragment"
        const val FIRST_SWITCH_WLAN = "FIRST_SWITCH_WLAN"
        const val FIRST_WIFI_ENABLE_WLAN = "FIRST_WIFI_ENABLE_WLAN"
    }

    /**
     * Loaded from preferences in initData and set true once the user confirms the switch dialog;
     * while false the red dot stays visible and tapping the WLAN tab opens the dialog instead of
     * switching.
     */
    var isFirstSwitchWLAN: Boolean = false    //用户是否第一次点击以下wlan按钮

    /**
     * 当前是否可以已点击连接按钮自动进入传输界面
     */
    internal var isEnterTransfer = false
    /**
     * Once this is true and stored, checkFirstShowWLAN no longer opens the connect page just
     * because Wi‑Fi is on.
     */
    private var isFirstWifiEnableWLAN: Boolean = false //用户进入本界面时wifi是否已打开

    var switchWLANDialogFragment: SwitchWLANDialogFragment? = null

    /**
     * The child last committed by replaceFragment; updateSelectedFragment compares against it to
     * stop the outgoing page, and it is null before the first switch.
     */
    private var currentFragment: Fragment? = null // 当前页面

    /**
     * Copied from the navigation arguments in onCreate and passed to each new child;
     * TypeSelectListener can overwrite it after the user picks a side.
     */
    private var pageType: String = ""

    private var currentState: String = ""

    /**
     * Empty until the first replaceFragment; a blank value tells checkFirstShowWLAN this is the
     * first display, and it makes the WLAN tab click do nothing.
     */
    internal var currentTag: String = ""

    /**
     * Back always goes through the exit dialog, so the protocol is stopped before the page is
     * popped.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Created once per host instance; handed to every child made by createFragmentTag and also
     * used directly by handleMenuHelpPage.
     */
    private val simpleMainReceiveListener = ReceiveListener()

    private val simpleMainSenderListener = SenderListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Overwrites the value from construction, so every used_time and c1 duration below counts
        // from onCreate.
        startViewTime = SystemClock.elapsedRealtime()
        pageType = MainWLANFragmentArgs.fromBundle(requireArguments()).type
        currentState = MainWLANFragmentArgs.fromBundle(requireArguments()).state
        //读取sp中的键值，用于决定首次显示的页面
        isFirstWifiEnableWLAN = ResourceUtils.getAppContext()
            .getSharedPreferences("spfile", Context.MODE_PRIVATE).getBoolean(FIRST_WIFI_ENABLE_WLAN, false)
        // The sender view model lives as long as the activity, so a flag left from an earlier
        // visit is cleared here.
        senderViewModel.isEnterTransfer = false
        InterstitialManager.prepare("inter_ad_transfer_exit", false)
    }

    /**
     * Confirm button of the switch dialog: logs c1 = 1 and stores FIRST_SWITCH_WLAN as true, so
     * later tab taps switch straight to the connect page, then shows that page.
     */
    private val onWLANConnectListener = View.OnClickListener {
        val map = LinkedHashMap<String, String>()
        map["page_from"] = "samewifi"
        map["c1"] = "1"
        Analytics.logSenderEvent("firsttips_pop", map)
        isFirstSwitchWLAN = true
        ResourceUtils.getAppContext()
            .getSharedPreferences("spfile", Context.MODE_PRIVATE).edit()
            .putBoolean(FIRST_SWITCH_WLAN, isFirstSwitchWLAN).apply()
        replaceFragment(TAG_WLAN_CONNECT)
    }

    /**
     * Cancel only logs c1 = 0; the flag stays false, so the dialog appears again on the next tab
     * tap.
     */
    private val onWLANCancelListener = View.OnClickListener {
        AppHelper.logDebug(TAG, "onWLANCancelListener called...")
        val map = LinkedHashMap<String, String>()
        map["page_from"] = "samewifi"
        map["c1"] = "0"
        Analytics.logSenderEvent("firsttips_pop", map)
    }

    /**
     * Scoped to the activity; its isEnterTransfer copy lets other screens in the same activity see
     * that a transfer was entered.
     */
    val senderViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderViewModel::class.java)
    }
    private val senderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }

    override fun getNavigateId(): Int {
        return R.id.mainWLANFragment
    }

    /**
     * Views must exist before replaceFragment, because it restyles the tab titles; initData runs
     * first so the red dot starts from the stored flag. When the view is rebuilt on the same
     * instance, currentTag is kept and the same page returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
        initLiveData()
        replaceFragment(checkFirstShowWLAN())
    }

    private fun initLiveData() {
        userProfileViewModel.userProfileLiveData.safeObserve(viewLifecycleOwner) { userProfileList ->
            lifecycleScope.launchWhenResumed {
                //当前不在WLAN页面时，存在 retryCount > 0 的设备或用户尚未切换过WLAN，则展示红点
                if (currentTag != TAG_WLAN_CONNECT) {
                    // Example: one profile with retryCount 2 gives hasDate true and a visible dot;
                    // a null or empty list with the flag true hides it; with the flag false the
                    // dot shows whatever the list holds. The update waits for the resumed state
                    // and is skipped on the connect tab, where updateTabTitleSelected already hid
                    // the dot.
                    val hasDate = userProfileList?.any { it.retryCount > 0 } == true
                    wlanRedPointView.visibility = if (!hasDate && isFirstSwitchWLAN) View.GONE else View.VISIBLE
                }
            }
        }
    }

    /**
     * Stops the protocol only when FileTransferManager reports it started, passing "wlan" as the
     * source.
     */
    private fun handleStopProtocol() {
        if (FileTransferManager.isProtocolStarted) {
            FileTransferManager.stopProtocol("wlan")
        }
    }

    override fun onDestroyView() {
        // The dialog is dismissed allowing state loss because this can run after the state has
        // been saved; the reference is cleared so it is not reused.
        hideSwitchWLANDialogFragment()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Read before super.onDestroy, because the sender branch below hands this list to work
        // that outlives the fragment.
        val selectFileList = senderFileSelectedViewModel.getSelectFileList()
        // 传输协议结果与进入传输页的统计上报
        AppHelper.logDebug("TransferProcessStatisticHelper", "handleTransferProtocolStatistic called...")
        val isSender = TransferGlobals.currentSource == "sender"
        val isWlan = TransferGlobals.currentSource == "wlan"
        // Success and failure are checked separately, so both events can be logged. Manual Wi‑Fi
        // wins over source: isManualWifi true with currentSource "wlan" logs the manual_wifi
        // event. c1 is "true" only when the source is "sender".
        if (TransferGlobals.isProtocolSuccess) {
            val isManualWifi = TransferGlobals.isManualWifi
            ActionReporter.startTimeMillis = System.currentTimeMillis()
            val event = when {
                isManualWifi -> "action_start_protocol_success_manual_wifi"
                isWlan -> "action_start_protocol_success_wlan"
                else -> "action_start_protocol_success"
            }
            val map = mutableMapOf("c1" to isSender.toString())
            map["orderid"] = AppConstants.orderId
            map["source_path"] = AppConstants.sourcePath.toString()
            Analytics.logEvent(event, map)
        }
        if (TransferGlobals.isProtocolFail) {
            val event = when {
                TransferGlobals.isManualWifi -> "action_start_protocol_fail_manual_wifi"
                isWlan -> "action_start_protocol_fail_wlan"
                else -> "action_start_protocol_fail"
            }
            val map = mutableMapOf("c1" to isSender.toString())
            map["orderid"] = AppConstants.orderId
            map["source_path"] = AppConstants.sourcePath.toString()
            Analytics.logEvent(event, map)
        }
        // isSlideFile is set by onDeviceSelected for the wlan source; usedTime is milliseconds
        // since onCreate, and a source other than the three below logs nothing.
        if (TransferGlobals.isSlideFile) {
            val usedTime = SystemClock.elapsedRealtime() - startViewTime
            when (TransferGlobals.currentSource) {
                "receive" -> {
                    val isManualWifi = TransferGlobals.isManualWifi
                    val map = LinkedHashMap<String, String>()
                    map["act"] = if (!isManualWifi) "receiver_enter_transfer" else "receiver_enter_transfer_manual_wifi"
                    map["c1"] = usedTime.toString()
                    map["orderid"] = AppConstants.orderId
                    map["source_path"] = AppConstants.sourcePath.toString()
                    Analytics.logEvent("act_click", map)
                }
                "wlan" -> {
                    val map = LinkedHashMap<String, String>()
                    map["act"] = "wlan_enter_transfer"
                    map["c1"] = usedTime.toString()
                    map["orderid"] = AppConstants.orderId
                    map["source_path"] = AppConstants.sourcePath.toString()
                    Analytics.logEvent("act_click", map)
                }
                "sender" -> {
                    AppHelper.logDebug("TransferProcessStatisticHelper", "handleEnterTransferPage called...")
                    // Runs on GlobalScope, so the report is not cancelled when this fragment's own
                    // scopes end.
                    EnterTransferPageStatistic(GlobalScope, selectFileList).handleEnterTransferPage()
                }
            }
        }
        super.onDestroy()
    }

    /**
     * Every child is hidden, then the target is shown if a fragment with that tag exists, or
     * created and added under containerFl. currentTag and the tab titles change even if the
     * manager is destroyed; in that case nothing is committed and currentFragment keeps its old
     * value.
     */
    private fun replaceFragment(tag: String) {
        val currentFragmentManager = childFragmentManager
        val transtaction = currentFragmentManager.beginTransaction()
        currentFragmentManager.fragments.forEach {
            transtaction.hide(it)
        }
        currentTag = tag
        updateTabTitleSelected()
        var targetFragment = currentFragmentManager.findFragmentByTag(tag)
        targetFragment?.let {
            transtaction.show(it)
        } ?: kotlin.run {
            targetFragment = createFragmentTag(tag)
            transtaction.add(R.id.containerFl, targetFragment!!, tag)
        }
        if (!currentFragmentManager.isDestroyed) {
            // Commits allowing state loss so switching also works from callbacks after the state
            // is saved. updateSelectedFragment must run before currentFragment is reassigned,
            // because it needs the previous page.
            transtaction.commitAllowingStateLoss()
            updateSelectedFragment(targetFragment!!)
            currentFragment = targetFragment!!
        }
    }

    /**
     * 每次切换Fragment的时候，都需要处理两件事：
     * 1，关闭上一个Fragment相关的定时器，摄像头等
     * 2，打开下一个Fragment相关的定时器，摄像头等
     */
    private fun updateSelectedFragment(targetFragment: Fragment) {
        // Re-selecting the page already shown, such as tapping the connect title while the sender
        // page is up, starts and stops nothing.
        if (currentFragment == targetFragment) return
        currentFragment?.let {
            when (it) {
                is SenderScanFragment -> {
                    it.stopCamera()
                    //离开发送端扫码页面时，停止发送端页面的定时逻辑
                    it.updateTimeoutTaskFlag(true)
                }
                is ReceiveFragment -> {
                    it.cancelHotspotHeartbeat()
                }
                is WLANConnectFragment -> if (targetFragment is SenderScanFragment) {
                    // The sender starts a session of its own: this page's (a receiver's, started on
                    // resume) ends as the page ends it. The receive tab's is of the same kind.
                    it.exeStartToTransferJob?.cancel()
                    it.handleStopProtocol()
                }
            }
        }
        // Entering the sender or receive page resets the user profile view model and rechecks
        // permissions; the sender page also restarts its camera and timeout logic.
        when (targetFragment) {
            is SenderScanFragment -> {
                targetFragment.startCamera()
                //如果用户进入发送端扫码页面，则需要开启页面的调度逻辑
                targetFragment.updateTimeoutTaskFlag(false)
                targetFragment.checkResumePermission()
                userProfileViewModel.reset()
            }
            is ReceiveFragment -> {
                targetFragment.exeHotspotHeartbeat()
                targetFragment.checkResumePermission()
                userProfileViewModel.reset()
            }
            is WLANConnectFragment -> {
                targetFragment.checkResumePermission()
                // Shown again (not new, so not resumed again): its session starts again.
                if (targetFragment.isResumed) targetFragment.handleStartProtocol()
            }
        }
    }

    /**
     * One title holds the selected background at a time: the connect title stands for both the
     * sender and receive pages, and entering the connect tab also hides the red dot.
     */
    private fun updateTabTitleSelected() {
        if (currentTag != TAG_WLAN_CONNECT) {
            val selectedBgDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.wlan_item_selected_bg)
            connectTitleTv.background = selectedBgDrawable
            wlanTitleTv.background = null
        } else {
            val selectedBgDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.wlan_item_selected_bg)
            wlanTitleTv.background = selectedBgDrawable
            connectTitleTv.background = null
            wlanRedPointView.visibility = View.GONE
        }
    }

    /**
     * Any tag other than the sender or receive tag yields a WLANConnectFragment, which gets no
     * arguments bundle.
     */
    private fun createFragmentTag(tag: String): Fragment {
        return when (tag) {
            TAG_SENDER_SCAN -> SenderScanFragment().apply {
                arguments = createMainBundle()
                mainSenderListener = simpleMainSenderListener
            }

            TAG_RECEIVE -> ReceiveFragment().apply {
                arguments = createMainBundle()
                mainReceiveListener = simpleMainReceiveListener
            }

            else -> WLANConnectFragment().apply {
                onWLANConnectListener = simpleWLANConnectListener
            }
        }
    }

    /**
     * Initialized at construction, so it exists before createFragmentTag first runs from
     * onViewCreated.
     */
    private val simpleWLANConnectListener = WLANConnectListener()

    /**
     * Each new child gets the host's pageType and state at creation; a pageType changed later by
     * TypeSelectListener reaches only children created after the change.
     */
    private fun createMainBundle(): Bundle {
        return Bundle().apply {
            putString("type", pageType)
            putString("state", currentState)
        }
    }

    private fun initData() {
        ImageLoaderProvider.getIns().loadImg(this@MainWLANFragment, R.mipmap.ic_wlan_switch_dialog_top)
        isFirstSwitchWLAN = ResourceUtils.getAppContext()
            .getSharedPreferences("spfile", Context.MODE_PRIVATE).getBoolean(FIRST_SWITCH_WLAN, false)
        // Initial red dot state comes only from the stored flag; initLiveData refines it later
        // from the profile list.
        wlanRedPointView.visibility = if (isFirstSwitchWLAN) View.GONE else View.VISIBLE

    }

    private fun initListener() {
        backIv.setOnClick {
            onBackPressed()
        }
        connectTitleTv.setOnClick { handleConnectTitlePage() }
        menuHelpIv.setOnClick { handleMenuHelpPage() }
        wlanTitleTv.setOnClick {
            Analytics.logSenderEvent("clicktab_samewifi", null)
            // Ignored before the first page is shown and while the connect tab is already
            // selected. The stored preference, not the field, decides whether the switch dialog is
            // shown first.
            if (!currentTag.isBlank() && currentTag != TAG_WLAN_CONNECT) {
                if (!ResourceUtils.getAppContext()
                        .getSharedPreferences("spfile", Context.MODE_PRIVATE).getBoolean(FIRST_SWITCH_WLAN, false)
                ) {
                    showManuallyWifiContentFragment()
                } else {
                    replaceFragment(TAG_WLAN_CONNECT)
                }
            }
        }
    }

    /**
     * 根据传来的页面来源来决定当前处于什么页面
     */
    fun handleConnectTitlePage() {
        // 页面类型序号：1为发送端，2为接收端
        when (PermissionGuideFragment.pageTypeOf(pageType).ordinal) {
            1 -> {
                replaceFragment(TAG_SENDER_SCAN)
            }
            2 -> {
                replaceFragment(TAG_RECEIVE)
            }
            else -> showEnterDialog()
        }
    }

    /**
     * 这个DIALOG 选SENDER 、选RECEIVE 是直接进入页面
     *
     */
    private fun showEnterDialog() {
        // The first button sets pageType to "TYPE_SENDER" and the second to "TYPE_RECEIVE"; each
        // then calls handleConnectTitlePage again, which repeats the ordinal check with the new
        // value.
        val dialog = CustomDialog.create(
            R.string.wlan_enter_hotspot,
            R.string.wlan_enter_hotspot_desc,
            R.string.sender,
            R.string.receive,
            TypeSelectListener(0, this@MainWLANFragment),
            TypeSelectListener(1, this@MainWLANFragment)
        )
        dialog.show(childFragmentManager, "MainWLANEnterDialog")
    }

    /**
     * All three branches navigate to the install help action through a listener's navigateWithFrom
     * and differ only in the from argument, "sender", "receive" or "main"; only the first two log
     * events.
     */
    fun handleMenuHelpPage() {
        when (PermissionGuideFragment.pageTypeOf(pageType).ordinal) {
            1 -> {
                Analytics.logSenderEvent("click_menu_help", null)
                enterHelpSenderStatistic()
                simpleMainSenderListener.navigateWithFrom(true, "sender")
            }
            2 -> {
                Analytics.logReceiveEvent("click_menu_help", null)
                enterHelpReceiveStatistic()
                simpleMainReceiveListener.navigateWithFrom(true, "receive")
            }
            else -> simpleMainSenderListener.navigateWithFrom(true, "main")
        }
    }

    /**
     * A new dialog each call; its reference is kept so onDestroyView can dismiss it.
     */
    fun showManuallyWifiContentFragment() {
        switchWLANDialogFragment = SwitchWLANDialogFragment().apply {
            onManuallyConnectListener = onWLANConnectListener
            onManuallyCancelListener = onWLANCancelListener
        }
        switchWLANDialogFragment?.show(childFragmentManager, "SwitchWLANDialogFragment")
    }

    private fun hideSwitchWLANDialogFragment() {
        switchWLANDialogFragment?.dismissAllowingStateLoss()
        switchWLANDialogFragment = null
    }

    /**
     * Index 0 and 1 come from the two buttons built in showEnterDialog.
     */
    private class TypeSelectListener(private val index: Int, private val owner: MainWLANFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (index) {
                0 -> {
                    owner.pageType = "TYPE_SENDER"
                    owner.handleConnectTitlePage()
                }
                1 -> {
                    owner.pageType = "TYPE_RECEIVE"
                    owner.handleConnectTitlePage()
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * This initializer runs at construction and onCreate replaces it, so durations are measured
     * from onCreate.
     */
    private var startViewTime = SystemClock.elapsedRealtime()

    /**
     * Exit dialog title and message by page type; ordinals other than 1 and 2 get the WLAN texts.
     */
    private fun getDialogContentResPair(): Pair<Int, Int> {
        return when (PermissionGuideFragment.pageTypeOf(pageType).ordinal) {
            1 -> Pair(
                R.string.exit_sender,
                R.string.exit_sender_content
            )
            2 -> Pair(
                R.string.exit_receive,
                R.string.exit_receive_content
            )
            else -> Pair(R.string.exit_wlan, R.string.exit_wlan_content)
        }
    }

    /**
     * Gives ReceiveFragment read access to currentTag and read and write access to
     * isEnterTransfer. navigateWithFrom is not part of the interface; handleMenuHelpPage uses it,
     * and it navigates with the sender scan install help action.
     */
    inner class ReceiveListener : ReceiveFragment.OnReceiveListener {

        override fun navigateToType(enterFrom: String, state: String) {
            navigate(ActionReceiveToPermission(enterFrom, state))
        }

        override fun getCurrentTagFragment(): String = currentTag

        override fun isEnterTransfer(): Boolean = isEnterTransfer

        override fun setEnterTransferStatus(status: Boolean) {
            isEnterTransfer = status
        }

        override fun navigate(directions: NavDirections) = this@MainWLANFragment.navigate(directions)

        override fun getFragment(): BaseFragment = this@MainWLANFragment

        fun navigateWithFrom(isFromMenu: Boolean, from: String) {
            navigate(ActionSenderScanToInstallHelp(isFromMenu, from))
        }
    }

    inner class SenderListener : SenderScanFragment.OnSenderListener {

        /**
         * Exposes the host to SenderScanFragment.
         */
        val hostFragment: MainWLANFragment get() = this@MainWLANFragment

        override fun navigateWithFrom(isFromMenu: Boolean, from: String) {
            navigate(ActionSenderScanToInstallHelp(isFromMenu, from))
        }

        override fun navigateWithState(enterFrom: String, state: String) {
            navigate(ActionSenderScanToPermission(enterFrom, state))
        }
    }

    private inner class WLANConnectListener : WLANConnectFragment.OnWLANConnectListener {

        /**
         * Returns the host flag, which onDeviceSelected sets once a device is picked.
         */
        override fun isTransferring(): Boolean {
            return isEnterTransfer
        }

        /**
         * Switching to hotspot follows the same path as tapping the connect title, including the
         * choice dialog when the page type is neither side.
         */
        override fun onHotspotSwitch() {
            handleConnectTitlePage()
        }

        override fun onInviteClick() {
            navigate(ActionSenderScanToInviteInstall("DEFAULT"))
        }

        override fun onWifiClick() {
            // Opens Wi‑Fi settings through the launcher registered below; the result is only
            // logged.
            WifiControllerFacade.openWifiSettings(wifiLauncher)
        }

        override fun onPermissionMissing() {
            navigate(ActionSenderScanToPermission("TYPE_WLAN", "STATE_PERMISSION_ERROR"))
        }

        override fun onDeviceSelected(userProfile: UserProfile) {
            // 收到一个点击后即停止处理
            if (!isEnterTransfer) {
                // Within this class the flag is set back only through
                // ReceiveListener.setEnterTransferStatus, so later picks stay ignored. The view
                // model copy, the chosen profile and the global isSlideFile and currentSource
                // "wlan" let onDestroy log wlan_enter_transfer.
                isEnterTransfer = true
                senderViewModel.isEnterTransfer = true
                userProfileViewModel.setConnectUserProfile(userProfile)
                TransferGlobals.isSlideFile = true
                TransferGlobals.currentSource = "wlan"
                navigate(ActionOnlyNavDirections(R.id.action_sender_scan_to_transfer))
            }
        }
    }

    /**
     * Registered as a property initializer because activity result launchers must be registered
     * before the fragment is created.
     */
    private val wifiLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), WifiResultCallback.instance)

    /**
     * One shared callback instance that only logs the return from settings.
     */
    private class WifiResultCallback private constructor() : ActivityResultCallback<ActivityResult> {

        override fun onActivityResult(result: ActivityResult) {
            AppHelper.logDebug(TAG, "wifiLauncher called...")
        }

        companion object {

            val instance = WifiResultCallback()
        }
    }

    /**
     * 检查第一次显示WiFi还是发送区
     */
    private fun checkFirstShowWLAN(): String {
        // Example: currentTag blank, pageType maps to sender, the stored flag false and Wi‑Fi on:
        // the flag is stored as true and the connect page opens. On a later visit the connect page
        // opens only if AppHelper.isWlanToTransferEnabled(), otherwise the sender scan page. A
        // non-blank currentTag (view rebuilt) is kept.
        val shouldShowFragment = getTagFromPageType()
        return if (currentTag.isBlank()) {
            if (shouldShowFragment != TAG_WLAN_CONNECT && !isFirstWifiEnableWLAN && WifiControllerFacade.isWifiEnabled()) {
                isFirstWifiEnableWLAN = true
                ResourceUtils.getAppContext()
                    .getSharedPreferences("spfile", Context.MODE_PRIVATE).edit()
                    .putBoolean(FIRST_WIFI_ENABLE_WLAN, true).apply()
                TAG_WLAN_CONNECT
            } else {
                if (AppHelper.isWlanToTransferEnabled()) {
                    TAG_WLAN_CONNECT
                } else {
                    shouldShowFragment
                }
            }
        } else {
            currentTag
        }
    }

    private fun getTagFromPageType(): String {
        // Ordinal 1 maps to the sender scan page, 2 to the receive page and any other value to the
        // connect page.
        return when (PermissionGuideFragment.pageTypeOf(pageType).ordinal) {
            1 -> TAG_SENDER_SCAN
            2 -> TAG_RECEIVE
            else -> TAG_WLAN_CONNECT
        }
    }

    private fun handleExitDialogStatistic() {
        // Only ordinals 1 and 2 log an event; other page types log nothing.
        when (PermissionGuideFragment.pageTypeOf(pageType).ordinal) {
            1 -> {
                Analytics.logSenderEvent("show_sender_exit", null)
            }
            2 -> {
                Analytics.logReceiveEvent("show_receive_exit", null)
            }
        }
    }

    private fun handleExitDialogClickStatistic() {
        when (PermissionGuideFragment.pageTypeOf(pageType).ordinal) {
            1 -> {
                // Milliseconds since onCreate, sent as used_time.
                val elapsedRealtime = SystemClock.elapsedRealtime() - startViewTime
                val map = LinkedHashMap<String, String>()
                map["used_time"] = elapsedRealtime.toString()
                Analytics.logSenderEvent("click_sender_exit", map)
            }
            2 -> {
                val elapsedRealtime = SystemClock.elapsedRealtime() - startViewTime
                val map = LinkedHashMap<String, String>()
                map["used_time"] = elapsedRealtime.toString()
                Analytics.logReceiveEvent("click_receive_exit", map)
            }
        }
    }

    private fun enterHelpSenderStatistic() {
        // Same payload as enterHelpReceiveStatistic; pageName() supplies the page field.
        val map = ArrayMap<String, String>()
        map["page"] = pageName()
        map["c1"] = "menuIv"
        Analytics.logPageEvent("enter_help_page", "help", map)
    }

    private fun enterHelpReceiveStatistic() {
        val map = ArrayMap<String, String>()
        map["page"] = pageName()
        map["c1"] = "menuIv"
        Analytics.logPageEvent("enter_help_page", "help", map)
    }

    private fun showExitDialog() {
        val pair = getDialogContentResPair()
        handleExitDialogStatistic()
        // Confirm stops the protocol, logs the click and pops this fragment; cancel uses the
        // shared no-op listener, so the dialog only closes.
        val exitDialog = CustomDialog.create(
            pair.first,
            pair.second,
            R.string.submit,
            R.string.cancel,
            { // ok
                handleStopProtocol()
                handleExitDialogClickStatistic()
                findNavController().popBackStack()
            },
            EmptyClickListener.instance
        )
        exitDialog.show(childFragmentManager, "MainSenderExitDialog")
    }

    /**
     * Shared no-op click listener used as the exit dialog's cancel action.
     */
    private class EmptyClickListener private constructor() : View.OnClickListener {

        override fun onClick(v: View?) {
        }

        companion object {

            val instance = EmptyClickListener()
        }
    }

}
