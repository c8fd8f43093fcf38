/*
 * Shows the recent-files list and lets the user select files to delete, share or send. A
 * RecentAdapter and root view are cached in the companion object, so several fragment instances
 * share them until the owning activity changes or is destroyed. onViewCreated registers observers,
 * then wires listeners and builds the adapter once per cached root, and then loads data if
 * permissions allow. Selection state lives in senderFileSelectedViewModel and edit mode lives in
 * mainViewModel, and their LiveData drive the title, the bottom bar and list redraws.
 * exitEditModeOnStop carries a one-shot request from the send flow to onStop.
 */
package com.elvino.transfer.main

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorverel.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.viewmodel.CheckAppInstalledViewModel
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.RecentFragmentVM
import com.elvino.transfer.recent.BaseRecentFragment
import com.elvino.transfer.recent.RecentAdapter
import com.elvino.transfer.view.DefineLoadMoreView
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import app.ad.core.model.NativeAdWrapper
import app.media.scan3.PullUpManager
import app.navigation.FileEventTracker
import app.sender.FileSenderLauncher
import app.util.Analytics
import app.util.ResourceUtils
import com.elvino.transfer.listener.OnItemClickListener
import com.elvino.transfer.ext.setClickListener as throttleClick

/**
 * The generic argument ties the base fragment's baseRecentFragmentVM to RecentFragmentVM, created
 * from the class passed alongside the layout.
 */
class RecentFragment : BaseRecentFragment<RecentFragmentVM>(
    R.layout.frag_recent, RecentFragmentVM::class.java
) {

    /**
     * These fields are shared by every instance of the class, so a new fragment instance can
     * return the same inflated view, with the adapter already attached to its recycler.
     */
    companion object {
        // 跨 Fragment 实例缓存的适配器与根布局
        private var mAdapter: RecentAdapter? = null
        private var rootView: View? = null
        /**
         * Holds the toString() of the activity that built rootView; onCreateView compares it to
         * decide whether the cached view can be reused.
         */
        private var activityRef: String = ""

        /**
         * A single static object, so the delayed post from onResume holds no fragment reference;
         * any exception thrown while redrawing is printed, not rethrown.
         */
        private object NotifyAdapterRunnable : Runnable {
            override fun run() {
                try {
                    mAdapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Scoped to the activity, so other fragments of the same activity see the same edit-mode and
     * pageFrom state; lazy, so requireActivity runs only on first access after attach.
     */
    val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }

    private val checkAppInstalledViewModel: CheckAppInstalledViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CheckAppInstalledViewModel::class.java)
    }

    override fun getNavigateId() = R.id.recentFragment

    override fun pageName() = "recent"


    /**
     * Set when the send flow leaves this screen for a permission step; onStop reads it once,
     * resets it and leaves edit mode.
     */
    var exitEditModeOnStop = false

    private val onSenderSettingLaunchListener =
        object : FileSenderLauncher.OnSettingLaunchListener {
            // The reject flag is ignored; launchWhenResumed holds the navigation until this
            // fragment is resumed again.
            override fun onSettingLaunchSuccess(reject: Boolean) {
                lifecycleScope.launchWhenResumed {
                    handleSenderToPermissionPage()
                }
            }
        }

    private val onBeforePermissionDescListener = object : FileSenderLauncher.OnBeforePermissionDescListener {
        override fun onBeforePermissionDesc() {
            exitEditModeOnStop = true
        }
    }

    /**
     * The flag is set before navigating, so the onStop caused by leaving this screen also leaves
     * edit mode.
     */
    private fun handleSenderToPermissionPage() {
        exitEditModeOnStop = true
        navigate(RecentFragmentDirections.ActionRecentToPermission("TYPE_RECENT_SENDER", "STATE_NORMAL"))
    }

    private fun initListener() {
        senderSettingLauncher.apply {
            listener = onSenderSettingLaunchListener
            onBeforePermissionDesc = onBeforePermissionDescListener
        }

        // The delete, share and send buttons sit in the activity's layout, not in this fragment's
        // view, so they are found through the window decor view; each lookup yields null if the
        // activity or view is missing.
        val activityWindowDecorView = activity?.window?.decorView

        val bottomMainCl =
            activityWindowDecorView?.findViewById<View>(R.id.receiveBottomMainCl)
        val deleteCl = bottomMainCl?.findViewById<View>(R.id.deleteCl)
        val shareCl = bottomMainCl?.findViewById<View>(R.id.shareCl)
        val sendCl = bottomMainCl?.findViewById<View>(R.id.sendCl)

        deleteCl?.throttleClick { deleteClick(it) }
        shareCl?.throttleClick { shareClick(it) }
        sendCl?.throttleClick { sendClick(it) }


        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                baseRecentFragmentVM.loadData(false, isRefresh = true)
            }

        requireView().findViewById<AppCompatImageView>(R.id.barClearIv).setOnClickListener {
            senderFileSelectedViewModel.clearSelectFileList()
            mainViewModel.enterEditMode(false)
        }

        // The adapter, layout manager and load-more footer are set up only after onCreateView has
        // inflated a fresh root and cleared mAdapter; a reused root already carries all three.
        if (mAdapter == null) {
            mAdapter = RecentAdapter(
                requireContext(),
                mainViewModel, senderFileSelectedViewModel, baseRecentFragmentVM
            ).apply {
                onAdItemClickListener = this@RecentFragment.onAdItemClickListener
            }

            requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(requireContext())

            requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).adapter = mAdapter

            val footerView = DefineLoadMoreView(requireContext())
            requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)
                .addFooterView(footerView)
            requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)
                .setLoadMoreView(footerView)
        }

        // Set on every call, because the listener belongs to the current fragment instance even
        // when the view is reused.
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)
            .setLoadMoreListener(mLoadMoreListener)

        // With permissions, the first load starts at once; otherwise a request is made, and the
        // kind-2 observer loads once permissionLiveData reports a grant.
        if (normalPermissionHelper.hasPermissions(permissionArray)) {
            baseRecentFragmentVM.loadData(true)
        } else {
            normalPermissionHelper.checkPermission(permissionArray)
        }
    }

    /**
     * With no files selected, only a toast is shown; otherwise a confirm dialog opens, and its
     * listener handles the deletion.
     */
    private fun deleteClick(view: View) {
        if (!isDetached) {
            if (senderFileSelectedViewModel.fileCount == 0) {
                Toast.makeText(
                    requireContext(),
                    R.string.text_please_select_file,
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                CustomDialog.show(
                    this,
                    ResourceUtils.getString(R.string.dialog_common_delete_title),
                    ResourceUtils.getString(R.string.dialog_common_delete_content),
                    ResourceUtils.getString(R.string.dialog_common_position),
                    ResourceUtils.getString(R.string.dialog_common_negative),
                    DeleteConfirmClickListener(this)
                )
            }
        }
    }

    /**
     * Edit mode is left only when shareFile reports success, so a failed share keeps the selection
     * on screen.
     */
    private fun shareClick(view: View) {
        if (!isDetached) {
            if (shareFile()) {
                mainViewModel.enterEditMode(false)
            }
        }
    }

    private fun sendClick(view: View) {
        if (!isDetached) {

            // The tap is recorded before the selection check, so it counts even with nothing
            // selected; onBackPressed reads sorClicked from this.
            clickSendOrReceiveVM.sorClick()
            if (senderFileSelectedViewModel.fileCount > 0) {
                //统计
                FileEventTracker.instance.reportSelectFileSend(
                    senderFileSelectedViewModel,
                    pageName()
                )
                senderSettingLauncher.launch(
                    childFragmentManager,
                    "TYPE_RECENT_SENDER",
                    fromFragment = pageName()
                )
            } else {
                Toast.makeText(
                    requireActivity(),
                    getString(R.string.text_please_select_file),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Tapping an ad row removes the ad holder from the shared adapter.
     */
    private val onAdItemClickListener = object : OnItemClickListener<NativeAdWrapper> {
        override fun onItemClick(itemView: View, adapterPosition: Int, bean: NativeAdWrapper) {
            mAdapter?.removeAdHolder()
        }
    }

    private val mLoadMoreListener = SwipeRecyclerView.LoadMoreListener {
        baseRecentFragmentVM.loadMore()
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so observers end with the view;
     * isLoadingLiveData is observed twice, once for the pull-to-refresh spinner (kind 5) and once
     * for the centre loading icon (kind 1).
     */
    private fun initLiveData() {
        normalPermissionHelper.permissionLiveData.observe(
            viewLifecycleOwner,
            LiveDataObserver(2, this)
        )

        checkAppInstalledViewModel.isOther01InstalledLiveData
            .observe(viewLifecycleOwner, LiveDataObserver(3, this))

        checkAppInstalledViewModel.isWhatsAppInstalledLiveData
            .observe(viewLifecycleOwner, LiveDataObserver(4, this))

        // A new list ends any pending load-more with hasMore true; the hasMoreLiveData observer
        // (kind 6) sets the real value when it fires.
        baseRecentFragmentVM.dataListLiveData.observe(viewLifecycleOwner) {
            mAdapter?.notifyDataSetChanged(it)
            requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)
                .loadMoreFinish(false, true)
        }

        baseRecentFragmentVM.isLoadingLiveData
            .observe(viewLifecycleOwner, LiveDataObserver(5, this))

        baseRecentFragmentVM.hasMoreLiveData
            .observe(viewLifecycleOwner, LiveDataObserver(6, this))

        mainViewModel.enterEditMode
            .observe(viewLifecycleOwner, LiveDataObserver(7, this))

        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) {
            updateFileCount(it.size)
        }

        // The pair's first value is passed to consumeNavigate, and navigation to the detail screen
        // happens only when that call returns true.
        baseRecentFragmentVM.detailNavigatorLiveData.observe(viewLifecycleOwner) { navigateData ->
            if (navigateData != null) {
                if (baseRecentFragmentVM.consumeNavigate(navigateData.first)) {
                    navigate(R.id.action_recent_to_media_detail, navigateData.second)
                }
            }
        }

        // Before following the directions, edit mode is left and the selection cleared, so the
        // next screen starts with nothing selected.
        baseRecentFragmentVM.directionsNavigatorLiveData.observe(viewLifecycleOwner) { navigateData ->
            if (navigateData != null) {
                if (baseRecentFragmentVM.consumeNavigate(navigateData.first)) {
                    mainViewModel.enterEditMode(false)
                    senderFileSelectedViewModel.clearSelectFileList()
                    navigate(navigateData.second)
                }
            }
        }


        baseRecentFragmentVM.isDataEmptyLiveData
            .observe(viewLifecycleOwner, LiveDataObserver(0, this))

        baseRecentFragmentVM.isLoadingLiveData
            .observe(viewLifecycleOwner, LiveDataObserver(1, this))
    }

    /**
     * One observer class serves every kind code: 0 empty state, 1 loading icon, 2 permission
     * result, 3 and 4 install state, 5 refresh spinner, 6 has-more, 7 edit mode. Kinds 0, 1, 5, 6
     * and 7 cast result to Boolean, so a null value throws there; kinds 3 and 4 accept null.
     */
    private class LiveDataObserver(
        private val kind: Int,
        private val fragment: RecentFragment
    ) : Observer<Any?> {
        override fun onChanged(result: Any?) {
            when (kind) {
                0 -> {
                    // The placeholder appears only when the list is empty and loading has
                    // finished, so an empty list during loading keeps it hidden.
                    if (result as Boolean && fragment.baseRecentFragmentVM.loadingDataFinish) {
                        fragment.requireView().findViewById<Group>(R.id.emptyGroup).visibility =
                            View.VISIBLE
                    } else {
                        fragment.requireView().findViewById<Group>(R.id.emptyGroup).visibility =
                            View.GONE
                    }
                }
                1 -> {
                    if (result as Boolean) {
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.loadingIv).visibility =
                            View.VISIBLE
                        // A fresh rotation animation is loaded each time loading starts; the else
                        // branch hides the icon and clears the animation.
                        val rotation = AnimationUtils.loadAnimation(
                            fragment.requireContext(),
                            R.anim.rotation
                        )
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.loadingIv)
                            .startAnimation(rotation)
                    } else {
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.loadingIv).visibility =
                            View.GONE
                        fragment.requireView().findViewById<AppCompatImageView>(R.id.loadingIv)
                            .clearAnimation()
                    }
                }
                2 -> {
                    // Comparing with true treats null like a denial, which requests the
                    // permissions again.
                    if (result == true) {
                        fragment.baseRecentFragmentVM.loadData(true)
                    } else {
                        fragment.normalPermissionHelper.checkPermission(fragment.permissionArray)
                    }
                }
                3 -> {
                    fragment.updateOther01Installed(result as Boolean?)
                }
                4 -> {
                    fragment.updateWhatsAppInstalled(result as Boolean?)
                }
                5 -> {
                    fragment.requireView()
                        .findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                        .isRefreshing = result as Boolean
                }
                6 -> {
                    fragment.requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)
                        .loadMoreFinish(false, result as Boolean)
                }
                7 -> {
                    val isEnter = result as Boolean
                    // Every row is redrawn on each edit-mode change, since the adapter was built
                    // with mainViewModel; the clear icon shows only in edit mode.
                    mAdapter?.notifyDataSetChanged()
                    if (isEnter) {
                        fragment.requireView()
                            .findViewById<AppCompatImageView>(R.id.barClearIv).visibility =
                            View.VISIBLE
                    } else {
                        fragment.requireView()
                            .findViewById<AppCompatImageView>(R.id.barClearIv).visibility =
                            View.GONE
                    }
                }
                else -> {
                    // A kind code outside 0 to 7 throws here.
                    throw NullPointerException()
                }
            }
        }

    }

    /**
     * For example, 3 selected files set the title to selected_item formatted with 3, show the send
     * label at full alpha and use the enabled background; 0 files restore the category title, fade
     * the label to 0.4 and use the disabled background.
     */
    private fun updateFileCount(fileCount: Int) {
        if (fileCount > 0) {
            requireView().findViewById<TextView>(R.id.titleTv).text =
                ResourceUtils.formatString(R.string.selected_item, fileCount)
            requireActivity().window.decorView.findViewById<View>(R.id.sendTv).alpha = 1.0f
            requireActivity().window.decorView.findViewById<View>(R.id.sendCl)
                .setBackgroundResource(R.drawable.share_sender_bg)
        } else {
            requireView().findViewById<TextView>(R.id.titleTv).text = ResourceUtils.getString(R.string.title_category)
            requireActivity().window.decorView.findViewById<View>(R.id.sendTv).alpha = 0.4f
            requireActivity().window.decorView.findViewById<View>(R.id.sendCl)
                .setBackgroundResource(R.drawable.share_sender_disable_bg)
        }
    }

    private fun initView() {

    }

    /**
     * The adapter is redrawn only when the value is known, an adapter exists and the flag actually
     * changes, so repeated equal values cost nothing.
     */
    private fun updateOther01Installed(isOther01Installed: Boolean?) {
        if (
            isOther01Installed != null
            && mAdapter != null
            && mAdapter!!.isShowOther01 != isOther01Installed
        ) {
            mAdapter!!.isShowOther01 = isOther01Installed
            mAdapter!!.notifyDataSetChanged()
        }
    }

    private fun updateWhatsAppInstalled(isWhatsAppInstalled: Boolean?) {
        if (
            isWhatsAppInstalled != null
            && mAdapter != null
            && mAdapter!!.isShowWhatsApp != isWhatsAppInstalled
        ) {
            mAdapter!!.isShowWhatsApp = isWhatsAppInstalled
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * In edit mode, back clears the selection and leaves edit mode; otherwise an exit dialog
     * opens.
     */
    override fun onBackPressed() {
        if (mainViewModel.enterEditMode.value == true) {
            senderFileSelectedViewModel.unSelectAllFiles()
            mainViewModel.enterEditMode(false)
        } else {
            CustomDialog.show(
                this,
                getString(R.string.dialog_exit_confirm),
                getString(R.string.dialog_want_exit_elvino_content),
                getString(R.string.dialog_exit_elvino_positive),
                getString(R.string.dialog_exit_elvino_negative),
                {
                    // main_exit with the elapsed time is logged only if send or receive was never
                    // tapped; the activity finishes either way.
                    if (!clickSendOrReceiveVM.sorClicked) {
                        val time = clickSendOrReceiveVM.elapsedTime
                        Analytics.logEvent("act_click", mapOf(
                            "act" to "main_exit",
                            "used_time" to "$time"
                        ))
                    }
                    requireActivity().finish()
                })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cached root is reused only when it exists and was built for the current activity
        // instance, compared by toString().
        if (rootView == null
            || activityRef != requireActivity().toString()
        ) {
            //第一次加载时为空，如果当前 activity 与缓存的 activity 不同也需要重新加载
            activityRef = requireActivity().toString()
            rootView = super.onCreateView(inflater, container, savedInstanceState)!!
            // Clearing the adapter makes initListener build a new one, bound to the newly inflated
            // recycler.
            mAdapter = null
            val builtFor = activityRef
            // builtFor captures the activity this root was built for, so the destroy of an older
            // activity does not wipe a cache that a newer activity has since rebuilt.
            requireActivity().lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY && activityRef == builtFor) {
                    rootView = null
                    mAdapter = null
                    activityRef = ""
                }
            })
        }
        // Alpha is forced to 1 each time the view is returned, whether it is new or reused.
        rootView?.alpha = 1.0f
        return rootView
    }

    override fun onResume() {
        Analytics.logEvent("page_show", mapOf(
            "act" to pageName()
        ))

        // The no-argument Handler posts to the current thread's looper; the whole list is redrawn
        // one second after resume.
        Handler().postDelayed(NotifyAdapterRunnable, 1000)

        // These checks refresh the install LiveData, and kinds 3 and 4 then update the adapter's
        // flags.
        checkAppInstalledViewModel.checkOther01Installed()
        checkAppInstalledViewModel.checkWhatsAppInstalled()
        super.onResume()
        // pageFrom is passed to PullUpManager once and then cleared, so later resumes send a null
        // page_from.
        val intentExtra = Bundle().apply {
            putString("page_from", mainViewModel.pageFrom)
        }
        PullUpManager.handleActivityIntent(requireActivity(), intentExtra)
        mainViewModel.pageFrom = null
        rootView?.alpha = 1.0f
        PullUpManager.schedulePullUp(requireActivity())
    }

    /**
     * If a selection survived while the fragment was stopped, edit mode is entered again before
     * the base class starts.
     */
    override fun onStart() {
        if (senderFileSelectedViewModel.fileCount > 0) {
            mainViewModel.enterEditMode(true)
        }
        super.onStart()
    }

    /**
     * Edit mode is left only once per request set by the send flow, and the flag is reset first.
     */
    override fun onStop() {
        if (exitEditModeOnStop) {
            exitEditModeOnStop = false
            mainViewModel.enterEditMode(false)
        }
        super.onStop()
    }

    /**
     * Observers are registered before initListener builds the adapter; the two install calls then
     * apply the values already held, which skip work when no adapter exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mainViewModel.pageName = pageName()
        initLiveData()
        initView()
        initListener()
        updateOther01Installed(checkAppInstalledViewModel.isOther01InstalledLiveData.value)
        updateWhatsAppInstalled(checkAppInstalledViewModel.isWhatsAppInstalledLiveData.value)
    }
}
