/*
 * Runs the home screen. It turns taps on its entries into analytics events and navigation, shows a
 * splash child fragment on first entry, and follows several shared view models. onViewCreated
 * works in a fixed order: it sets padding from a stored guide flag, registers LiveData observers
 * and click handlers, then runs the splash and permission check, the pending shared-file check and
 * the app-install checks. Clicks and LiveData changes go through two index-switched classes,
 * HomeClickHandler and HomeObserver, which call back into this fragment's private methods. The
 * root view is cached across view recreation, and a main-thread Handler posts a delayed jump to
 * the main screen when shared files are waiting.
 */
package com.elvino.transfer.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.hotspot.CorePermissionHelper
import app.hotspot.NetPingHelper
import app.hotspot.RestoreSettingStateHelper
import app.hotspot.SharedViews
import app.hotspot.isSystemReady
import app.player.ad.Log
import app.player.media.util.isNotNull
import app.setting.ReceiveSettingLauncher
import app.util.Analytics
import app.util.AppHelper
import app.util.ResourceUtils
import app.util.StartupTrace
import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.viewmodel.CheckAppInstalledViewModel
import com.elvino.transfer.main.viewmodel.ClickSendOrReceiveVM
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.ReceiveRedPointViewModel
import com.elvino.transfer.main.viewmodel.ShareFileViewModel
import com.elvino.transfer.splash.SplashFragment
import com.elvino.transfer.widget.AnimConstraintLayout
import com.elvino.transfer.widget.HomeRowItem
import common.ext.eventBus
import com.elvino.transfer.ext.setClickListener as setOnClick
import common.prefs.PrefStore

class HomeFragment : BaseFragment(R.layout.frag_home) {

    companion object {
        private const val TAG = "HomeFragment"
        private const val IS_START_SPLASH = "IS_START_SPLASH"
        private const val DELAY_MILLIS = 500L
    }

    /**
     * Becomes true only when HomeObserver index 0 sees isEnterMainLiveData turn true. Until then,
     * the open_receiver_fragment event and the page tracking in onResume do nothing.
     */
    private var isEnterMain = false
    /**
     * Set after the first open_receiver_fragment event navigates, so later events are ignored for
     * as long as this instance lives. Nothing in this class resets it.
     */
    var hasReceiveEventBus = false

    private val corePermissionHelper = CorePermissionHelper(this)
    /**
     * Scoped to the activity, so isStartSplash and the preloaded views outlive this fragment's
     * view and are shared with other fragments of the same activity.
     */
    private val mainViewModel by lazy { ViewModelProvider(requireActivity())[MainViewModel::class.java] }

    /**
     * Scoped to this fragment, unlike the other view models. enterMain runs in onCreate, and
     * sorClicked and elapsedTime are read when the user confirms exit.
     */
    private val clickSendOrReceiveVM by lazy { ViewModelProvider(this)[ClickSendOrReceiveVM::class.java] }
    private val shareFileViewModel by lazy { ViewModelProvider(requireActivity())[ShareFileViewModel::class.java] }
    private val checkAppInstalledViewModel by lazy { ViewModelProvider(requireActivity())[CheckAppInstalledViewModel::class.java] }
    private val receiveRedPointViewModel by lazy { ViewModelProvider(requireActivity())[ReceiveRedPointViewModel::class.java] }

    /**
     * Non-null from showSplashFragment until removeSplashFragment. While it is null,
     * isGuidePageShowEnd reports the guide as finished.
     */
    private var splashFragment: SplashFragment? = null

    private var isInitData = false
    /**
     * Kept after onDestroyView so that coming back from the back stack reuses the same inflated
     * view instead of inflating a new one.
     */
    private var rootView: View? = null

    override fun getNavigateId(): Int = R.id.homeFragment
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single instance, so removeCallbacks can drop a pending post before a new one is queued and
     * only one delayed navigation is ever pending.
     */
    private val shareFileTask = ShareFileTask()

    inner class ShareFileTask : Runnable {

        override fun run() {
            // Skips the navigation when the fragment is not resumed or the root layout is missing.
            // onDestroyView removes this task first, so requireView is not reached after the view
            // is gone.
            if (requireView().findViewById<AnimConstraintLayout>(R.id.fragmentRoot) == null || !isResumed) {
                return
            }
            navigate(HomeFragmentDirections.actionHomeToMain())
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, not per view. This starts the state that onBackPressed
        // later reads through sorClicked and elapsedTime.
        clickSendOrReceiveVM.enterMain()
        Log.loadAd("native_ad_category")
    }

    /**
     * Preloading is scheduled on every call, but the SharedViews flag limits the real work to one
     * pass. The cached rootView is returned before the parent inflates anything.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 延迟预加载主页面各子页面的视图，只做一次
        Handler().postDelayed({
            // The inflater, container and bundle from this call are used one second later. The six
            // main-page views are built into the activity-scoped MainViewModel.
            val model = mainViewModel
            if (!SharedViews.isPreloaded) {
                model.getMainFragmentView(inflater, container, savedInstanceState)
                model.getImageFragmentView(inflater, container, savedInstanceState)
                model.getVideoFragmentView(inflater, container, savedInstanceState)
                model.getApkFragmentView(inflater, container, savedInstanceState)
                model.getMusicFragmentView(inflater, container, savedInstanceState)
                model.getExplorerFragmentView(inflater, container, savedInstanceState)
                StartupTrace.mark(1.1)
                // Set only after all six views are built, so a later onCreateView with the flag
                // still clear would build them again.
                SharedViews.isPreloaded = true
            }
        }, 1000)
        if (rootView != null) {
            // A reused view gets its alpha set back to 1 before it is returned.
            rootView?.alpha = 1f
            return rootView
        } else {
            rootView = super.onCreateView(inflater, container, savedInstanceState)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Records whether permission was granted as the view is created.
        isInitData = corePermissionHelper.permissionGranted.value == true
        initData()
        initLiveData()
        initListener()
        savedInstanceState?.let {
            // Must run before checkToSplash, which reads isStartSplash. Restoring it here stops a
            // recreated fragment from showing the splash again.
            mainViewModel.isStartSplash = it.getBoolean(IS_START_SPLASH, false)
        }
        checkToSplash()
        checkShareFileList()
        checkAppInstalledViewModel.checkOther01Installed()
        checkAppInstalledViewModel.checkWhatsAppInstalled()
        // Applies the values the view models already hold right away. The observers from
        // initLiveData also deliver them once the lifecycle starts.
        updateOther01Installed(value = checkAppInstalledViewModel.isOther01InstalledLiveData.value)
        updateWhatsAppInstalled(value = checkAppInstalledViewModel.isWhatsAppInstalledLiveData.value)
    }

    /**
     * Returns at once when no shared files are pending. Otherwise it waits until resumed, cancels
     * any queued ShareFileTask and posts a new one DELAY_MILLIS (500 ms) later. It is called from
     * both onViewCreated and the shared-file LiveData, so repeated calls leave only one navigation
     * pending.
     */
    private fun checkShareFileList() {
        if (shareFileViewModel.shareBaseFileList.isEmpty()) {
            return
        }
        lifecycleScope.launchWhenResumed {
            mainHandler.removeCallbacks(shareFileTask)
            mainHandler.postDelayed(shareFileTask, DELAY_MILLIS)
        }
    }

    /**
     * If the splash has already started and every permission is held, it only rechecks
     * permissions. Otherwise it marks the splash as started, shows it, restarts the network probe
     * for the current connection type and logs whether 5 GHz Wi-Fi is supported.
     */
    private fun checkToSplash() {
        if (mainViewModel.isStartSplash && corePermissionHelper.hasAllPermissions()) {
            corePermissionHelper.checkAllPermissions()
            return
        }
        mainViewModel.isStartSplash = true
        showSplashFragment()
        val cm = ResourceUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Wi-Fi gives "TYPE_WIFI" and mobile gives "TYPE_MOBILE". Any other type maps to "", and
        // having no active network yields null, which the check below also turns into "".
        var type = cm.activeNetworkInfo?.let {
            when (it.type) {
                ConnectivityManager.TYPE_WIFI -> "TYPE_WIFI"
                ConnectivityManager.TYPE_MOBILE -> "TYPE_MOBILE"
                else -> ""
            }
        }
        if (type == null) {
            type = ""
        }
        // 以当前网络类型重新开始网络探测
        NetPingHelper.paused = false
        NetPingHelper.pingTask.type = type
        // Removing before posting keeps only one queued probe, even if checkToSplash runs again
        // while one is pending.
        NetPingHelper.handler.removeCallbacks(NetPingHelper.pingTask)
        NetPingHelper.handler.post(NetPingHelper.pingTask)
        //5G频段支持埋点
        val wifiManager = ResourceUtils.getContext().applicationContext.getSystemService(
            Context.WIFI_SERVICE
        ) as WifiManager
        // The result goes out as the text "true" or "false" in key c1 of the splash_page event.
        val is5G = wifiManager.is5GHzBandSupported()
        val kv = mutableMapOf<String, String>()
        kv["c1"] = is5G.toString()
        kv["act"] = "5g_supported"
        Analytics.logEvent("splash_page", kv)
    }

    /**
     * Shows the inviteEndIv overlay and fades it from alpha 1 to 0 over 200 ms. Only when the fade
     * ends is the overlay hidden and the app navigated to the invite screen with "main".
     * Navigation therefore always waits for the animation.
     */
    private fun gotoInvite() {
        requireView().findViewById<ImageView>(R.id.inviteEndIv)?.visibility = View.VISIBLE
        val inviteAnimator = ObjectAnimator.ofFloat(
            requireView().findViewById(R.id.inviteEndIv), "alpha", 1f, 0f
        ).apply {
            duration = 200
        }
        inviteAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                requireView().findViewById<ImageView>(R.id.inviteEndIv)?.visibility = View.GONE
                navigate(
                    HomeFragmentDirections.actionHomeToInvite("main")
                )
            }
        })
        inviteAnimator.start()
    }

    /**
     * Does nothing unless checkAllPermissions returns true. It saves the current setting state and
     * resets the launcher's page, hasLaunched and cancel flags. If the system is ready, it
     * launches at once with no delay. Otherwise it attaches the launcher to this fragment's child
     * FragmentManager and either starts the setting flow or queues checkTask after 2000 ms.
     */
    private fun gotoReceive() {
        if (corePermissionHelper.checkAllPermissions()) {
            val launcher = receiveSettingLauncher
            val fragmentManager = childFragmentManager
            AppHelper.logDebug("ReceiveSettingLauncher", "checkSettingLaunch called...")
            RestoreSettingStateHelper.instance.saveSettingState()
            launcher.currentPage = "TYPE_RECEIVE"
            launcher.hasLaunched = false
            launcher.settingFlow.isCanceled = false
            if (isSystemReady()) {
                launcher.launchSetting(0L)
            } else {
                launcher.fragmentManager = fragmentManager
                launcher.attach(fragmentManager)
                // 已展示过权限说明时直接开始，否则延迟开始
                if (PrefStore.getBoolean("PERMISSION_DESC_RECEIVE", "key", "spfile", 0, "PERMISSION_DESC_RECEIVE", false)) {
                    launcher.settingFlow.start()
                } else {
                    // The remove before posting keeps repeated receive taps from stacking several
                    // delayed checks.
                    launcher.handler.removeCallbacks(launcher.checkTask)
                    launcher.handler.postDelayed(launcher.checkTask, 2000L)
                }
            }
        }
    }

    /**
     * Same fade-then-navigate pattern as gotoInvite, using sendEndIv, but gated on
     * checkAllPermissions. Without permissions nothing is shown and no navigation happens.
     */
    private fun gotoSend() {
        if (corePermissionHelper.checkAllPermissions()) {
            requireView().findViewById<ImageView>(R.id.sendEndIv)?.visibility = View.VISIBLE
            val sendAnimator =
                ObjectAnimator.ofFloat(requireView().findViewById(R.id.sendEndIv), "alpha", 1f, 0f).apply {
                    duration = 200
                }
            sendAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    requireView().findViewById<ImageView>(R.id.sendEndIv)?.visibility = View.GONE
                    navigate(HomeFragmentDirections.actionHomeToMain())
                }
            })
            sendAnimator.start()
        }
    }

    /**
     * Built when the fragment is created. initListener gives it its listener, and its success
     * callback reaches handleReceiveToPermissionPage through ReceiveSettingCallback.
     */
    private val receiveSettingLauncher = ReceiveSettingLauncher(this)

    /**
     * On the first call, key_show_personal_info is still false. It is stored as true before the
     * app navigates to the permission page with true, so that page appears only once. Every later
     * call fades receiveEndIv and opens the receive screen in normal state.
     */
    private fun handleReceiveToPermissionPage() {
        if (!PrefStore.getBoolean("key_show_personal_info", "key", "spfile", 0, "key_show_personal_info", false)) {
            PrefStore.putBoolean("key_show_personal_info", "key", "spfile", 0, "key_show_personal_info", true)
            navigate(HomeFragmentDirections.actionHomeToPermission(true))
            return
        }
        requireView().findViewById<ImageView>(R.id.receiveEndIv)?.visibility = View.VISIBLE
        val receiveAnimator = ObjectAnimator.ofFloat(
            requireView().findViewById(R.id.receiveEndIv), "alpha", 1f, 0f
        ).apply {
            duration = 200
        }
        receiveAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                requireView().findViewById<ImageView>(R.id.receiveEndIv)?.visibility = View.GONE
                navigate(HomeFragmentDirections.actionHomeToReceive("TYPE_RECEIVE", "STATE_NORMAL"))
            }
        })
        receiveAnimator.start()
    }

    private val onReceiveSettingLaunchListener = ReceiveSettingCallback(this)

    /**
     * While guide_page_show_end is false, the bottom padding is 0. After that it is the qb_px_52
     * dimension, converted to whole pixels by toInt, which drops any fraction.
     */
    private fun initData() {
        val paddingBottom =
            if (!PrefStore.getBoolean("guide_page_show_end", "key", "spfile", 0, "guide_page_show_end", false)) {
                0f
            } else {
                resources.getDimension(R.dimen.qb_px_52)
            }
        requireView().findViewById<AnimConstraintLayout>(R.id.fragmentRoot).setPadding(0, 0, 0, paddingBottom.toInt())
        requireView().findViewById<AnimConstraintLayout>(R.id.fragmentRoot).requestLayout()
    }

    /**
     * The index decides the action, and initListener fixes the mapping: 0 invite, 1 receive
     * record, 2 send, 3 receive, 4 share help, 5 VDM row, 6 WhatsApp status row, 7 same-Wi-Fi row,
     * 8 WhatsApp file row. Any other index throws IllegalStateException through error.
     */
    private class HomeClickHandler(private val index: Int, private val owner: HomeFragment) :
        (View) -> Unit {
        override fun invoke(it: View) {
            when (index) {
                0 -> {
                    Analytics.logEvent("act_click", mutableMapOf<String, String>().apply {
                        this["act"] = "main_invite"
                    })
                    owner.gotoInvite()
                }
                1 -> {
                    Analytics.logEvent("main_receive_record", "main", null)
                    Analytics.trackPage("main", "receive_record")
                    // Clearing the flag makes HomeObserver index 1 hide the red dot, since it
                    // observes the same LiveData.
                    owner.receiveRedPointViewModel.redPointLiveData.value = false
                    owner.navigate(HomeFragmentDirections.actionHomeToReceiveRecord())
                }
                2 -> {
                    Analytics.logEvent("main_send", "main", null)
                    owner.gotoSend()
                }
                3 -> {
                    Analytics.logEvent("act_click", mutableMapOf<String, String>().apply {
                        this["act"] = "main_receive"
                    })
                    Analytics.logEventWithParams(
                        "click_receive",
                        linkedMapOf("item_type" to "receive")
                    )
                    // Stored in a static field before gotoReceive runs. elapsedRealtime is
                    // monotonic, so changes to the wall clock do not affect the stamp.
                    MainViewModel.receiveClickTime = SystemClock.elapsedRealtime()
                    owner.gotoReceive()
                }
                4 -> {
                    Analytics.logEvent(
                        "home_shareguide",
                        owner.pageName(),
                        null
                    )
                    owner.navigate(
                        HomeFragmentDirections.actionHomeToShareHelp()
                    )
                }
                5 -> {
                    Analytics.logEvent("act_click", "act", "home_VDM")
                    owner.navigate(HomeFragmentDirections.actionHomeToVdm())
                }
                6 -> {
                    Analytics.logEvent("act_click", "act", "home_whatsappstatus")
                    owner.navigate(HomeFragmentDirections.actionHomeToWhatsappStatus(0))
                }
                7 -> {
                    Analytics.logEvent("home_samewifi", null)
                    owner.navigate(HomeFragmentDirections.actionHomeToWlan("TYPE_WLAN", "STATE_NORMAL"))
                }
                8 -> {
                    Analytics.logEvent("act_click", "act", "home_whatsappsfile")
                    owner.navigate(HomeFragmentDirections.actionHomeToWhatsappFile(1))
                }
                else -> error("invalid index: $index")
            }
        }
    }

    /**
     * Each index passed here must match a branch in HomeClickHandler.invoke. Assigning the
     * launcher listener here connects a successful receive-setting launch back to this fragment.
     */
    private fun initListener() {
        requireView().findViewById<ConstraintLayout>(R.id.inviteLl).setOnClick(HomeClickHandler(0, this))

        requireView().findViewById<ImageView>(R.id.receiveRecordEnterIv).setOnClick(HomeClickHandler(1, this))

        requireView().findViewById<ConstraintLayout>(R.id.sendLl).setOnClick(HomeClickHandler(2, this))

        requireView().findViewById<ConstraintLayout>(R.id.receiveLl).setOnClick(HomeClickHandler(3, this))

        requireView().findViewById<AppCompatImageView>(R.id.shareHelperIv).setOnClick(HomeClickHandler(4, this))

        requireView().findViewById<HomeRowItem>(R.id.vdmHri).setOnClick(HomeClickHandler(5, this))

        requireView().findViewById<HomeRowItem>(R.id.whatsappTrendSaveHri).setOnClick(HomeClickHandler(6, this))

        requireView().findViewById<HomeRowItem>(R.id.localAreaNetworkHri).setOnClick(HomeClickHandler(7, this))

        requireView().findViewById<HomeRowItem>(R.id.whatsappFileHri).setOnClick(HomeClickHandler(8, this))

        receiveSettingLauncher.listener = onReceiveSettingLaunchListener
    }

    /**
     * Values are cast without checks. Index 0 treats null as false. Index 1 casts to a non-null
     * Boolean, so a null value there would throw. Indexes 2 and 3 pass a nullable value on to the
     * update methods, which ignore null.
     */
    private class HomeObserver<T>(private val index: Int, private val owner: HomeFragment): Observer<T> {
        override fun onChanged(value: T) {
            when (index) {
                0 -> {
                    if (value as Boolean? == true) {
                        owner.isEnterMain = true
                        owner.removeSplashFragment()
                        owner.corePermissionHelper.checkAllPermissions()
                    }
                }
                1 -> {
                    val show = value as Boolean
                    if (show) {
                        owner.requireView().findViewById<AppCompatImageView>(R.id.reveiveRedPointIv).visibility = View.VISIBLE
                    } else {
                        owner.requireView().findViewById<AppCompatImageView>(R.id.reveiveRedPointIv).visibility = View.GONE
                    }
                }
                2 -> owner.updateOther01Installed(value = value as Boolean?)
                3 -> owner.updateWhatsAppInstalled(value = value as Boolean?)
                else -> error("invalid index: $index")
            }
        }
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so all of them are dropped when the view is
     * destroyed and registered again in the next onViewCreated.
     */
    private fun initLiveData() {
        mainViewModel.isEnterMainLiveData.safeObserve(viewLifecycleOwner, HomeObserver(0, this))
        eventBus("open_receiver_fragment").observe(viewLifecycleOwner, {
            if (!hasReceiveEventBus) {
                // If main has not been entered yet, the event does nothing here and
                // hasReceiveEventBus stays false, so a later event can still navigate.
                if (isEnterMain) {
                    hasReceiveEventBus = true
                    navigate(HomeFragmentDirections.actionHomeToReceive("TYPE_RECEIVE", "STATE_NORMAL"))
                }
            }
        })
        receiveRedPointViewModel.redPointLiveData.safeObserve(viewLifecycleOwner, HomeObserver(1, this))
        checkAppInstalledViewModel.isOther01InstalledLiveData.observe(viewLifecycleOwner, HomeObserver(2, this))
        checkAppInstalledViewModel.isWhatsAppInstalledLiveData.observe(viewLifecycleOwner, HomeObserver(3, this))
        // Shared files are resolved and scanned in the background, so at a cold start they come
        // after this view is made.
        shareFileViewModel.shareBaseFileListLiveData.observe(viewLifecycleOwner) { checkShareFileList() }
    }

    private fun isGuidePageShowEnd() : Boolean {
        // No splash fragment means the guide counts as finished, so back presses go on to the exit
        // dialog.
        return splashFragment?.isGuidePageShowEnd() ?: true
    }

    override fun onBackPressed() {
        // While the splash guide is still showing, the back press is swallowed and no dialog
        // appears.
        if (!isGuidePageShowEnd()) {
            return
        }
        CustomDialog.show(
            this,
            getString(R.string.dialog_exit_confirm),
            getString(R.string.dialog_want_exit_elvino_content),
            getString(R.string.dialog_exit_elvino_positive),
            getString(R.string.dialog_exit_elvino_negative),
            {
                // The main_exit event, with the time since enterMain, is logged only when neither
                // send nor receive was tapped. The activity finishes either way.
                if (!clickSendOrReceiveVM.sorClicked) { // 进入后没有点击过send和receive图标
                    val usedTime = clickSendOrReceiveVM.elapsedTime
                    Analytics.logEvent("act_click", mutableMapOf<String, String>().apply {
                        this["act"] = "main_exit"
                        this["used_time"] = usedTime.toString()
                    })
                }
                requireActivity().finish()
            }
        )
    }

    private class ReceiveSettingCallback(private val owner: HomeFragment): ReceiveSettingLauncher.ReceiveSettingListener {
        /**
         * withReceiver is not used. The work is deferred until the fragment is resumed, so its
         * view exists when handleReceiveToPermissionPage calls requireView.
         */
        override fun onSettingLaunchSuccess(withReceiver: Boolean) {
            owner.lifecycleScope.launchWhenResumed {
                owner.handleReceiveToPermissionPage()
            }
        }
    }

    private fun removeSplashFragment() {
        // The lookup is by tag rather than by the field, so a splash fragment the FragmentManager
        // restored after recreation is still found even when splashFragment is null.
        val splashFragmentLast = childFragmentManager.findFragmentByTag("SplashFragment10000")
        if (splashFragmentLast != null) {
            childFragmentManager.beginTransaction().setCustomAnimations(
                R.anim.alpha_in,
                R.anim.alpha_out,
                R.anim.alpha_in,
                R.anim.alpha_out
            ).remove(splashFragmentLast).commitAllowingStateLoss()
            splashFragment = null
        }
    }

    private fun showSplashFragment() {
        // The field guard prevents stacking a second splash. The splash replaces whatever is
        // inside fragmentRoot and uses the tag that removeSplashFragment searches for.
        if (splashFragment == null) {
            splashFragment = SplashFragment()
            childFragmentManager.beginTransaction().setCustomAnimations(
                R.anim.alpha_in,
                R.anim.alpha_out,
                R.anim.alpha_in,
                R.anim.alpha_out
            ).replace(R.id.fragmentRoot, splashFragment!!, "SplashFragment10000").commitAllowingStateLoss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the flag that onViewCreated restores before it calls checkToSplash.
        outState.putBoolean(IS_START_SPLASH, mainViewModel.isStartSplash)
        AppHelper.logDebug(TAG, "onSaveInstanceState called...")
    }

    override fun onResume() {
        super.onResume()
        // After 500 ms, the main page is tracked if main was entered. Then each home row that
        // exists and is visible logs a card_show event.
        Handler().postDelayed({
            if (isEnterMain) {
                Analytics.trackPage("", "main")
            }
            // 视图可能已在延迟期间销毁
            if (view == null) {
                return@postDelayed
            }
            //功能展示埋点
            if (requireView().findViewById<HomeRowItem>(R.id.vdmHri).isNotNull() && requireView().findViewById<HomeRowItem>(R.id.vdmHri).visibility == View.VISIBLE) {
                Analytics.logEvent("card_show", "act", "home_VDM")
            }
            if (requireView().findViewById<HomeRowItem>(R.id.whatsappTrendSaveHri).isNotNull() && requireView().findViewById<HomeRowItem>(R.id.whatsappTrendSaveHri).visibility == View.VISIBLE) {
                Analytics.logEvent("card_show", "act", "home_whatsappstatus")
            }
            if (requireView().findViewById<HomeRowItem>(R.id.whatsappFileHri).isNotNull() && requireView().findViewById<HomeRowItem>(R.id.whatsappFileHri).visibility == View.VISIBLE) {
                Analytics.logEvent("card_show", "act", "home_whatsappsfile")
            }
            if (requireView().findViewById<HomeRowItem>(R.id.localAreaNetworkHri).isNotNull() && requireView().findViewById<HomeRowItem>(R.id.localAreaNetworkHri).visibility == View.VISIBLE) {
                Analytics.logEvent("card_show", "act", "home_samewifi")
            }
        }, 500)
        // Rerun on every resume, so row visibility follows app installs or removals made while
        // this screen was in the background.
        checkAppInstalledViewModel.checkOther01Installed()
        checkAppInstalledViewModel.checkWhatsAppInstalled()
    }

    override fun onDestroyView() {
        // Removed before the view goes away, so a pending ShareFileTask never runs requireView
        // without a view.
        mainHandler.removeCallbacks(shareFileTask)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * A null value leaves the VDM row as it was. true shows it and false removes it from layout
     * with GONE.
     */
    private fun updateOther01Installed(value: Boolean?) {
        if (value.isNotNull()) {
            if (value == true) {
                requireView().findViewById<HomeRowItem>(R.id.vdmHri).visibility = View.VISIBLE
            } else {
                requireView().findViewById<HomeRowItem>(R.id.vdmHri).visibility = View.GONE
            }
        }
    }

    /**
     * The WhatsApp status and WhatsApp file rows always share one visibility. Null leaves both as
     * they were.
     */
    private fun updateWhatsAppInstalled(value: Boolean?) {
        if (value.isNotNull()) {
            if (value == true) {
                requireView().findViewById<HomeRowItem>(R.id.whatsappTrendSaveHri).visibility = View.VISIBLE
                requireView().findViewById<HomeRowItem>(R.id.whatsappFileHri).visibility = View.VISIBLE
                } else {
                requireView().findViewById<HomeRowItem>(R.id.whatsappTrendSaveHri).visibility = View.GONE
                requireView().findViewById<HomeRowItem>(R.id.whatsappFileHri).visibility = View.GONE
            }
        }
    }
}
