/*
 * Send-side main screen with a five-tab ViewPager2 of file categories. It watches the
 * activity-scoped selection view model to update the counter and send button, and starts sending
 * in one of two ways. The first goes through FileSenderLauncher to the permission page; the second
 * sends directly to an open transfer view. Global TransferState carries senderClicked and
 * selectedCount, which are set here and read in onDestroy for analytics. Externally shared files
 * are picked up by a delayed ShareFileTask, and a deep link from the activity intent is applied
 * once until onDestroy resets it.
 */
package com.elvino.transfer.main

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.base.safeObserve
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.adapter.MainFragmentStateAdapter
import com.elvino.transfer.main.viewmodel.ClickSendOrReceiveVM
import com.elvino.transfer.main.viewmodel.DbLinkViewModel
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.ReceiveRedPointViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.main.viewmodel.ShareFileViewModel
import com.elvino.transfer.sender.viewmodel.SenderModeViewModel
import com.elvino.transfer.share.InviteInstallViewModel
import com.elvino.transfer.widget.AnimConstraintLayout
import com.elvino.transfer.widget.TabLayoutFrameLayout
import app.hotspot.NetPingHelper
import app.hotspot.isPageFullyGranted
import app.player.media.util.isNull
import app.transfer.FileTransferManager
import app.transfer.udp.AppConstants
import app.util.Analytics
import app.util.AppContext
import app.util.DisplayUtils
import app.util.AppHelper.logDebug
import app.setting.ReceiveSettingLauncher
import app.sender.FileSenderLauncher
import app.page.PermissionPageDirection
import app.page.PersonalInfoDirections
import app.page.TransferState
import app.page.link.DbLinkParser
import com.elvino.transfer.ext.setClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import transfer.holder.TransferObjectTag

class MainFragment : BaseFragment(R.layout.frag_main) {
    /**
     * All view models are scoped to the activity, so selection, sender mode and deep-link state
     * survive this fragment's view being rebuilt and are shared with other screens.
     */
    private val mainViewModel by lazy { ViewModelProvider(requireActivity())[MainViewModel::class.java] }
    private val shareFileViewModel by lazy { ViewModelProvider(requireActivity())[ShareFileViewModel::class.java] }
    private val senderFileSelectedViewModel by lazy { ViewModelProvider(requireActivity())[SenderFileSelectedViewModel::class.java] }
    private val senderModeViewModel by lazy { ViewModelProvider(requireActivity())[SenderModeViewModel::class.java] }
    private val receiveRedPointViewModel by lazy { ViewModelProvider(requireActivity())[ReceiveRedPointViewModel::class.java] }
    private val userProfileViewModel by lazy { ViewModelProvider(requireActivity())[UserProfileViewModel::class.java] }
    private val clickSendOrReceiveVM by lazy { ViewModelProvider(requireActivity())[ClickSendOrReceiveVM::class.java] }
    private val dbLinkViewModel by lazy { ViewModelProvider(requireActivity())[DbLinkViewModel::class.java] }

    var rootView: View? = null
    private var selectFileFragment: SelectFileFragment? = null
    /**
     * Given to each SelectFileFragment so that closing the overlay from inside logs the close and
     * goes through the same removal path as the back button.
     */
    private val onRemoveFragmentListener = object : RemoveFragmentListener {
        override fun onRemove() {
            Analytics.tracker.trackWithPage("send_close_selected_file", pageName(), null)
            removeSelectFileFragment()
        }
    }

    /**
     * Count from the previous selection update; lives on the fragment, not the view, so it carries
     * over when the view is rebuilt and decides whether a change is an increase or the first
     * selection.
     */
    var lastFileCount = 0
    private val inviteInstallViewModel by lazy { ViewModelProvider(requireActivity())[InviteInstallViewModel::class.java] }

    override fun pageName() = "main"

    override fun getNavigateId(): Int = R.id.mainFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tells global transfer state that the main page is current before any view work runs.
        TransferState.pageType = "TYPE_MAIN_PAGE"
        Analytics.tracker.trackEventNow("show_select_file", null)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is obtained from MainViewModel rather than inflated directly here.
        return mainViewModel.getMainFragmentView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        // Detaches the adapter and the page callback, because the callback calls requireView() and
        // would throw once the view is gone.
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = null
        requireView().findViewById<ViewPager2>(R.id.viewPager).unregisterOnPageChangeCallback(onPageChangeCallBack)
        removeSelectFileFragment()
        mainViewModel.isEnterMainLiveData.value = false
        // Cancels a pending ShareFileTask so it cannot run against a destroyed view.
        mainHandler.removeCallbacks(shareFileTask)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // senderClicked is true only when the user pressed send, so leaving without sending logs
        // whether files were still selected, using selectedCount kept by the observer and the exit
        // dialog.
        if (!TransferState.senderClicked) {
            if (TransferState.selectedCount > 0) {
                Analytics.tracker.trackEventNow("select_file", null)
            } else {
                Analytics.tracker.trackEventNow("unselect_file", null)
            }
        }
        //注销蓝牙分享创建的apk
        inviteInstallViewModel.deleteBluetoothShareApk()
        // The globals are reset after logging so the next main screen starts clean, and isFirst is
        // reset so a later instance applies the intent's deep link again.
        super.onDestroy()
        TransferState.senderClicked = false
        TransferState.selectedCount = 0
        dbLinkViewModel.isFirst.value = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logDebug(TAG, "onViewCreated called..")
        // Checked before initData, which clears senderClicked; true here means the view is being
        // rebuilt after a send.
        if (TransferState.senderClicked) {
            Analytics.tracker.trackEventNow("show_select_file", null)
        }
        // Observers and listeners are set up before data and the deep link so the deep link's page
        // change is reported through the page callback and tab bar.
        initLiveData()
        initListener()
        initData()
        handleDbLink()
        checkShareFileList()
        resetViewAlpha(view)
    }

    /**
     * Runs only when outside files were shared in; the task is delayed until the fragment is
     * resumed and then a further DELAY_MILLIS, and any earlier post is removed first so only one
     * is pending.
     */
    private fun checkShareFileList() {
        val fileList = shareFileViewModel.shareBaseFileList
        if (fileList.isNotEmpty()) {
            lifecycleScope.launchWhenResumed {
                mainHandler.removeCallbacks(shareFileTask)
                mainHandler.postDelayed(shareFileTask, DELAY_MILLIS)
            }
        }
    }

    /**
     * Turns shared-in files into a selection and starts the send flow. It re-checks the view root
     * and the resumed state because it runs later from the handler. The shared list is released
     * only when at least one file was selected, so a share that yields nothing is kept.
     */
    inner class ShareFileTask : Runnable {
        override fun run() {
            requireView().findViewById<AnimConstraintLayout>(R.id.fragmentRoot) ?: return
            if (!isResumed) return
            val fileList = shareFileViewModel.shareBaseFileList
            if (fileList.isNotEmpty()) {
                senderFileSelectedViewModel.selectFileList(fileList, "share_file")
                if (senderFileSelectedViewModel.getFileCount() > 0) {
                    handleShareSelectFileStatistic()
                    if (isPageFullyGranted("TYPE_SENDER")) {
                        Analytics.tracker.trackEventNow("share_file_safe", null)
                    }
                    handleSenderClick()
                    shareFileViewModel.release()
                }
            }
        }
    }

    private val shareFileTask = ShareFileTask()

    private fun initLiveData() {
        // A null map is ignored; selectedCount is updated only for a non-empty selection, so
        // clearing keeps the last non-zero count for onDestroy's analytics.
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) { map ->
            map?.let { updateFileCount(map.size) }
            if (map?.isNotEmpty() == true) {
                TransferState.selectedCount = senderFileSelectedViewModel.getFileCount()
            }
        }
        // The root must be focusable in touch mode and hold focus to receive key events; only
        // ACTION_UP of BACK is consumed, so each press is handled once.
        requireView().findViewById<AnimConstraintLayout>(R.id.fragmentRoot).isFocusableInTouchMode = true
        requireView().findViewById<AnimConstraintLayout>(R.id.fragmentRoot).requestFocus()
        requireView().findViewById<AnimConstraintLayout>(R.id.fragmentRoot).setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                barBackTvClickFunction()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        // Bound to the view lifecycle so the ping observer stops with the view.
        NetPingHelper.pingResult.safeObserve(viewLifecycleOwner, LoadingSplashObserver)
    }

    /**
     * Returns true when an overlay was open and has been closed, letting back close the overlay
     * before asking to exit.
     */
    private fun checkRemoveSelectFileFragment(): Boolean {
        return if (selectFileFragment != null) {
            removeSelectFileFragment()
            true
        } else {
            false
        }
    }

    /**
     * After the sender launcher reports success, navigation waits until the fragment is resumed,
     * since the launcher may have opened another page first.
     */
    private val onSenderSettingLaunchListener = object : FileSenderLauncher.OnSettingLaunchListener {
        override fun onSettingLaunchSuccess(openSettingPage: Boolean) {
            lifecycleScope.launchWhenResumed {
                handleSenderToPermissionPage()
            }
        }
    }

    /**
     * Created with the fragment, not the view; initListener attaches the listener each time a view
     * is built.
     */
    private val senderSettingLauncher = FileSenderLauncher(this)

    private fun initListener() {
        senderSettingLauncher.listener = onSenderSettingLaunchListener
        // Search is logged as a sender-mode event or a plain click depending on the current mode.
        requireView().findViewById<AppCompatImageView>(R.id.barSearchIv).setClickListener {
            if (senderModeViewModel.isInSenderMode()) {
                Analytics.tracker.trackWithPage("send_enter_search", pageName(), null)
            } else {
                Analytics.tracker.trackEvent("act_click", mutableMapOf("act" to "main_search"))
            }
            navigate(R.id.action_main_to_search)
        }
        // initListener runs again on each new view, which re-enables this click after
        // handleSenderClick swapped in NoOpClickHandler.
        requireView().findViewById<ConstraintLayout>(R.id.sendCl).setClickListener { handleSenderClick() }
        requireView().findViewById<View>(R.id.boxClickAreaView)
            .setClickListener { showSelectedFileListFragment() }
        requireView().findViewById<AppCompatImageView>(R.id.barBackIv).setClickListener {
            barBackTvClickFunction()
        }
    }

    /**
     * Back behaviour: with a transfer view open it simply pops. Otherwise it closes the
     * selected-file overlay if shown, and only when none is shown does it ask to leave sender
     * mode.
     */
    private fun barBackTvClickFunction() {
        if (senderModeViewModel.isEnterTransferView()) {
            onBackPressed()
        } else {
            if (!checkRemoveSelectFileFragment()) {
                Analytics.tracker.trackWithPage("exit_send", pageName(), null)
                val title = getString(R.string.dialog_exit_sender_title)
                val text = getString(R.string.dialog_exit_sender_content)
                val positive = getString(R.string.dialog_exit_sender_positive)
                val negative = getString(R.string.dialog_exit_sender_negative)
                CustomDialog.show(this, title, text, positive, negative, {
                    // The count is stored before the selection is cleared, so onDestroy logs the
                    // files that were selected rather than zero.
                    TransferState.selectedCount = senderFileSelectedViewModel.getFileCount()
                    senderModeViewModel.exitSenderMode()
                    senderFileSelectedViewModel.clearSelectFileList()
                    senderFileSelectedViewModel.refreshGlobal()
                    onBackPressed()
                })
            }
        }
    }

    private fun initData() {
        TransferState.senderClicked = false
        // Resets senderClicked for this view; the earlier check in onViewCreated has already read
        // it.
        DisplayUtils.setStatusBarMode(requireActivity(), R.color.colorPrimary)
        val pagerAdapter =
            MainFragmentStateAdapter(childFragmentManager, lifecycle)
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = pagerAdapter
        pagerAdapter.setData(mainViewModel.getTabTitleList())

        requireView().findViewById<TabLayoutFrameLayout>(R.id.tabLayout).apply {
            // Icons pair with titles by index: five checked and five unchecked entries, so the tab
            // at index i uses entry i of each list. The lists are cleared first so a rebuilt view
            // does not duplicate tabs.
            with(mainViewModel.getTabTitleList()) {
                val checkedIcons = arrayListOf(
                    R.mipmap.icon_nav_music_check,
                    R.mipmap.icon_nav_video_check,
                    R.mipmap.icon_nav_picture_check,
                    R.mipmap.icon_nav_apk_check,
                    R.mipmap.icon_nav_file_check
                )
                val uncheckedIcons = arrayListOf(
                    R.mipmap.icon_nav_music_uncheck,
                    R.mipmap.icon_nav_video_uncheck,
                    R.mipmap.icon_nav_picture_uncheck,
                    R.mipmap.icon_nav_apk_uncheck,
                    R.mipmap.icon_nav_file_uncheck
                )
                titles.clear()
                selectImages.clear()
                unSelectImages.clear()
                titles.addAll(this)
                selectImages.addAll(checkedIcons)
                unSelectImages.addAll(uncheckedIcons)
                refreshTabs()
            }
        }

        requireView().findViewById<TabLayoutFrameLayout>(R.id.tabLayout).onItemTabListener =
            object : TabLayoutFrameLayout.OnItemTabListener {
                override fun onTabSelected(
                    view: View?,
                    position: Int
                ) {
                    // Tab taps drive the pager; the pager callback then updates the tab bar,
                    // keeping both in step.
                    requireView().findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(position, true)
                }

            }
        requireView().findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 1
        // -1 means no page has been selected in this fragment yet; the first view opens on index 2
        // without animation, and later rebuilt views keep the last page.
        if (pageSelectedPosition == -1) {
            requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(2, false)
            requireView().findViewById<TabLayoutFrameLayout>(R.id.tabLayout).updateSelection(2)
        }
        // Unregistering first guards against registering the same callback twice.
        requireView().findViewById<ViewPager2>(R.id.viewPager).unregisterOnPageChangeCallback(onPageChangeCallBack)
        requireView().findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(onPageChangeCallBack)
        // Publishes the profile view model through a global holder for code outside this fragment.
        TransferObjectTag.userProfileViewModel = userProfileViewModel
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Last page chosen by the user; lives on the fragment so it outlives the view and stops the
     * default page being applied again.
     */
    private var pageSelectedPosition = -1
    private val onPageChangeCallBack = object: ViewPager2.OnPageChangeCallback(){
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            // Clamps the offset into 0..1 before passing it to the tab bar; for example, 1.2
            // becomes 1.0 and -0.1 becomes 0.0.
            val progress = when {
                positionOffset > 1.0f -> 1.0f
                positionOffset < 0.0f -> 0.0f
                else -> positionOffset
            }
            requireView().findViewById<TabLayoutFrameLayout>(R.id.tabLayout)
                .onPageScrolled(position, progress)
        }

        override fun onPageSelected(position: Int) {
            pageSelectedPosition = position
            super.onPageSelected(position)
            requireView().findViewById<TabLayoutFrameLayout>(R.id.tabLayout).updateSelection(position)
            val properties = mutableMapOf("act" to position.toString())
            // Logs the page index as a string, for example "2" for the default page.
            Analytics.tracker.trackEvent("page_view", properties)

        }
    }

    companion object {
        const val TAG = "MainFragment"
        const val IS_START_SPLASH = "IS_START_SPLASH"
        /**
         * Extra wait, in milliseconds, before ShareFileTask runs once the fragment is resumed.
         */
        const val DELAY_MILLIS = 500L
    }

    /**
     * Refreshes the counter, animation and send button from a new selection size. Going from 0 to
     * 3 plays the animation, enters sender mode, shows "3" and enables send. Going from 3 to 0
     * hides the text, dims the animation to 0.3 and the button to 0.4, and does not leave sender
     * mode here.
     */
    private fun updateFileCount(count: Int) {
        if (count > lastFileCount) {
            // The animation starts only on an increase and is not restarted while already playing.
            if (!requireView().findViewById<LottieAnimationView>(R.id.selectFileCountView).isAnimating) {
                requireView().findViewById<LottieAnimationView>(R.id.selectFileCountView).playAnimation()
                requireView().findViewById<LottieAnimationView>(R.id.selectFileCountView).alpha = 1f
            }
        }
        if (count > 0 && lastFileCount == 0) {
            //总个数从0开始变，至少超过1，进入发送模式
            senderModeViewModel.enterSenderMode(this)
        }
        val countTxt = count.toString()
        // The count text and its animation alpha are updated only while the normal bottom bar is
        // visible.
        requireView().findViewById<View>(R.id.normalBottomCl).apply {
            if (visibility == VISIBLE) {
                requireView().findViewById<TextView>(R.id.selectFileCountTv).visibility =
                    if (count > 0) VISIBLE else INVISIBLE
                requireView().findViewById<TextView>(R.id.selectFileCountTv).text = countTxt
                requireView().findViewById<LottieAnimationView>(R.id.selectFileCountView).alpha = if (count > 0) 1f else 0.3f
            }
        }
        lastFileCount = count
        if (count > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.sendTv).alpha = 1f
            requireView().findViewById<ConstraintLayout>(R.id.sendCl)
                .setBackgroundResource(R.drawable.share_sender_bg)
        }
        else {
            requireView().findViewById<AppCompatTextView>(R.id.sendTv).alpha = 0.4f
            requireView().findViewById<ConstraintLayout>(R.id.sendCl)
                .setBackgroundResource(R.drawable.share_sender_disable_bg)
        }
    }

    /**
     * Two paths. When a transfer view exists and the protocol has started, files are sent straight
     * away and the app navigates to the transfer page. Otherwise, with a non-empty selection,
     * FileSenderLauncher runs and reports back through onSenderSettingLaunchListener. An empty
     * selection only shows a toast and logs.
     */
    internal fun handleSenderClick() {
        //多投
        if (senderModeViewModel.isEnterTransferView() && FileTransferManager.isProtocolStarted) {
            if (senderModeViewModel.isEnterTransferView()) {
                clickSendOrReceiveVM.sorClick()
                if (senderFileSelectedViewModel.getFileCount() > 0) {
                    TransferState.senderClicked = true
                    Analytics.tracker.trackEventNow("click_sender", null)
                    // The send button is made inert so repeated taps cannot start overlapping
                    // sends while the background send runs.
                    requireView().findViewById<ConstraintLayout>(R.id.sendCl).setClickListener(NoOpClickHandler)
                    GlobalScope.launch {
                        launch(Dispatchers.IO) {
                            // If no current profile is returned, nothing more happens in this
                            // path.
                            val userProfileV5 = userProfileViewModel.getCurrentUserProfile()
                            userProfileV5?.apply {
                                var sendSuccess = senderFileSelectedViewModel.sendFiles(userProfileV5)
                                launch(Dispatchers.Main) {
                                    if (sendSuccess == SenderFileSelectedViewModel.SEND_SUCCESS) {
                                        Analytics.tracker.trackEvent(
                                            "act_click",
                                            mutableMapOf(
                                                "act" to "continue_send_success",
                                                "orderid" to AppConstants.orderId,
                                                "source_path" to AppConstants.sourcePath.toString()))
                                    }
                                    // Success is logged even if the fragment is gone; toasts and
                                    // navigation need an attached fragment and a live view.
                                    if (!isAdded || view == null) return@launch
                                    if (sendSuccess == SenderFileSelectedViewModel.SEND_FAIL_EMPTY_FILE) {
                                        Toast.makeText(requireContext(), getString(R.string.toast_cannot_send_empty_file), Toast.LENGTH_SHORT).show()
                                    }
                                    else if (sendSuccess == SenderFileSelectedViewModel.SEND_FAIL_EMPTY_USER) {
                                        Toast.makeText(requireContext(), getString(R.string.toast_cannot_send_empty_user), Toast.LENGTH_SHORT).show()
                                    }
                                    // Navigation to the transfer page happens whatever the send
                                    // result was, after any failure toast.
                                    navigate(ActionOnlyNavDirections(R.id.action_main_to_transfer))
                                }
                            }
                        }

                    }
                    return
                } else {
                    Toast.makeText(requireActivity(), getString(R.string.text_please_select_file), Toast.LENGTH_SHORT).show()
                    Analytics.tracker.trackWithPage("send_no_select_file", pageName(), null)
                }
            }
            return
        }
        clickSendOrReceiveVM.sorClick()
        if (senderFileSelectedViewModel.getFileCount() > 0) {
            TransferState.senderClicked = true
            Analytics.tracker.trackEventNow("click_sender", null)
            val isTransPageExist = senderModeViewModel.isTransPageExist()
            // isTransPageExist is passed so the launcher knows whether a transfer page is already
            // on screen.
            senderSettingLauncher.launch(
                childFragmentManager, "TYPE_SENDER", isTransPageExist, pageName()
            )
        } else {
            Toast.makeText(requireActivity(), getString(R.string.text_please_select_file), Toast.LENGTH_SHORT).show()
            Analytics.tracker.trackWithPage("send_no_select_file", pageName(), null)
        }
    }

    internal fun handleSenderToPermissionPage() {
        navigate(PermissionPageDirection("TYPE_SENDER", "STATE_NORMAL"))
    }

    private fun handleShareSelectFileStatistic() {
        // Collects counts by type indices 0 to 4, the total size and the sharing app's package
        // name for analytics.
        val sharePackageName = ShareFileViewModel.getSharePackageName(requireActivity(), null)
        Analytics.tracker.trackEventNow(
            "share_select_file",
            mutableMapOf(
                "total_num" to senderFileSelectedViewModel.getFileCount().toString(),
                "total_size" to senderFileSelectedViewModel.totalSize.toString(),
                "pic_num" to senderFileSelectedViewModel.getNumByType(0).toString(),
                "video_num" to senderFileSelectedViewModel.getNumByType(1).toString(),
                "c4" to senderFileSelectedViewModel.getNumByType(2).toString(),
                "c1" to senderFileSelectedViewModel.getNumByType(3).toString(),
                "ext0" to senderFileSelectedViewModel.getNumByType(4).toString(),
                "item_type" to sharePackageName
            )
        )
    }

    /**
     * Created with the fragment; the shown code attaches no listener to it.
     */
    private val receiveSettingLauncher = ReceiveSettingLauncher(this)
    private val onReceiveSettingLaunchListener = object : ReceiveSettingLauncher.ReceiveSettingListener {
        override fun onSettingLaunchSuccess(openSettingPage: Boolean) {
            lifecycleScope.launchWhenResumed {
                handleReceiveToPermissionPage()
            }
        }
    }

    internal fun handleReceiveToPermissionPage() {
        Analytics.tracker.trackEventLater("click_receive", mutableMapOf("item_type" to "receive"))
        // Records when receive was clicked, in elapsed real time.
        MainViewModel.receiveClickTime = SystemClock.elapsedRealtime()
        val show: Boolean = AppContext.get().getSharedPreferences("spfile", Context.MODE_PRIVATE)
            .getBoolean("key_show_personal_info", false)
        // On the first receive the personal info page is shown once. The flag is written with
        // commit so it is stored before navigating, and later clicks go straight to the permission
        // page.
        if (!show) {
            AppContext.get().getSharedPreferences("spfile", Context.MODE_PRIVATE).edit()
                .putBoolean("key_show_personal_info", true).commit()
            navigate(PersonalInfoDirections(true))
            return
        }
        navigate(PermissionPageDirection("TYPE_RECEIVE", "STATE_NORMAL"))
    }


    /**
     * Toggles the selected-file overlay: shows it when none is tracked, otherwise removes it. The
     * tag must match the lookup in removeSelectFileFragment.
     */
    private fun showSelectFileFragment() {
        if (selectFileFragment == null) {
            requireView().findViewById<FrameLayout>(R.id.bottomUpFl).visibility = View.VISIBLE
            selectFileFragment = SelectFileFragment().apply {
                onRemoveFragmentListener = this@MainFragment.onRemoveFragmentListener
            }
            childFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.alpha_in,
                    R.anim.alpha_out,
                    R.anim.alpha_in,
                    R.anim.alpha_out
                )
                .replace(R.id.bottomUpFl, selectFileFragment!!, "SelectFileFragment")
                .commitAllowingStateLoss()
            Analytics.tracker.trackWithPage("send_open_selected_file", pageName(), null)
        } else {
            removeSelectFileFragment()
            Analytics.tracker.trackWithPage("send_close_selected_file", pageName(), null)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    interface RemoveFragmentListener {
        fun onRemove()
    }

    /**
     * Finds the overlay by tag rather than the field, so it also removes one restored by the
     * fragment manager after recreation. The field is cleared in both cases, and the return value
     * tells whether anything was removed.
     */
    private fun removeSelectFileFragment(): Boolean {
        val selectFileFragment =
            childFragmentManager.findFragmentByTag("SelectFileFragment")
        return if (selectFileFragment != null) {
            childFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.alpha_in,
                    R.anim.alpha_out,
                    R.anim.alpha_in,
                    R.anim.alpha_out
                )
                .remove(selectFileFragment).commitAllowingStateLoss()
            this.selectFileFragment = null
            true
        } else {
            this.selectFileFragment = null
            false
        }
    }

    /**
     * The overlay opens only when files are selected; with an empty selection the click area does
     * nothing.
     */
    internal fun showSelectedFileListFragment() {
        if (senderFileSelectedViewModel.selectFileList.isNotEmpty()) {
            showSelectFileFragment()
        }
    }

    /**
     * Applies the activity intent's deep link once, until onDestroy sets isFirst back to true. The
     * parsed link is published for other screens. A path of "/main" with target "explorer" opens
     * index 4, the tab using the fifth icon pair.
     */
    private fun handleDbLink() {
        if (dbLinkViewModel.isFirst.value == false) return
        val link = DbLinkParser.parse(requireActivity().intent)
        if (link.isNull()) return
        dbLinkViewModel.dbLinkEntityLiveData.value = link
        if ("/main" == link!!.path && "explorer" == link.target) {
            requireView().findViewById<ViewPager2>(R.id.viewPager)?.setCurrentItem(4, false)
        }
        dbLinkViewModel.isFirst.value = false
    }
}
