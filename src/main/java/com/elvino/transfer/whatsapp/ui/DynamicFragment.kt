/*
 * Shows WhatsApp media in a two-column grid with two tabs, tab 0 for files waiting to be saved and
 * tab 1 for saved files, and lets the user select items in an edit mode and save them in a batch.
 * Data flows from WhatsAppViewModel.getWhatsAppDynamicData through loadData into the adapter, and
 * checkEmpty then switches between the list, the empty placeholder and the edit button. All three
 * view models are scoped to the activity, so the selection, the edit flag and the cached list
 * outlive this fragment's view. onViewCreated runs initView first, because initListener and
 * initData use the adapter and RecyclerView that it sets up. The current tab lives in the
 * companion object and is shared by every instance until onDestroy resets it to 0.
 */
package com.elvino.transfer.whatsapp.ui

import android.Manifest
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.collection.ArrayMap
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.hotspot.PermissionHelper
import app.stats.StatsReporter
import app.util.Analytics
import app.util.ResourceUtils
import com.elvino.transfer.ext.setClickListener as debounceClick
import app.player.media.util.MediaUtilsKt.dpToPxInt
import app.player.media.util.MediaUtilsKt.showShortToast as showToastText
import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.whatsapp.adapter.WhatsAppDynamicAdapter
import com.elvino.transfer.whatsapp.viewmodel.WhatsAppViewModel
import com.elvino.transfer.widget.FuckViewPager2RecyclerView
import com.elvino.transfer.widget.StickyHeadersGridLayoutManager
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager
import kotlinx.coroutines.launch

/**
 * Covers the deprecated no-argument Handler constructor and the onActivityCreated override.
 */
@Suppress("DEPRECATION")
class DynamicFragment :
        BaseFragment(R.layout.frag_whatsapp_dynamic) {
    companion object {
        const val TAG = "DynamicFragment"
        /**
         * The selected tab: 0 for waiting-to-save and 1 for saved. The detail navigation observer
         * reads it to choose a destination, and loadData passes it to the view model.
         */
        var currentTab = 0
        @JvmStatic
        fun newInstance(): DynamicFragment {
            return DynamicFragment()
        }
        /**
         * Column count of the grid. Per position, the adapter's getSpanSize decides how many
         * columns an item takes. A position that returns 2 fills the row, and one that returns 1
         * takes half of it.
         */
        const val SPAN_COUNT = 2
        /**
         * Gap in dp. initView converts it to pixels once, and SpacesItemDecoration applies it to
         * each item's right and bottom edge.
         */
        const val ITEM_SPACE = 15
    }

    /**
     * Uses the activity as the ViewModel owner, so the selected-file list is the same instance
     * that other fragments of that activity see.
     */
    private val senderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
                SenderFileSelectedViewModel::class.java
        )
    }
    private val whatsAppViewModel by lazy {
        ViewModelProvider(
            requireActivity()
        ).get(WhatsAppViewModel::class.java)
    }
    private val mainViewModel by lazy {
        ViewModelProvider(
            requireActivity()
        ).get(
        MainViewModel::class.java
    )
    }
    /**
     * Set at the start of switchTab and cleared only in the loadData callback, so tab taps made
     * while a tab's data is loading are ignored.
     */
    private var isSwitchTabing = false

    private val normalPermissionHelper = PermissionHelper(this)

    private val permissionArray by lazy {
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                .READ_EXTERNAL_STORAGE
        )
    }

    /**
     * Cached across view recreation. Because the same view tree comes back, the scroll listener
     * and item decoration must be added only once; isScrollListenerAdded and the decoration count
     * check guard this.
     */
    private var rootView: View? = null
    private var adapter: WhatsAppDynamicAdapter? = null
    /**
     * Stays true until the first onResume. initData uses it to choose between a fresh delayed load
     * and the cached list. onResume uses it so that the first entry does not post a second load.
     */
    private var isFirstEnter = true
    /**
     * Updated together with lastPosition by getPositionAndOffset on every scroll state change.
     */
    private var lastOffset = 0
    private var lastPosition = 0
    private var isScrollListenerAdded = false

    /**
     * Created in onCreate, so it posts to the looper of the thread that created the fragment.
     */
    private var handler: Handler? = null
    /**
     * Posted by initData and onResume and removed in onDestroyView. Exceptions are printed rather than
     * rethrown, for example requireContext throwing IllegalStateException once the fragment is
     * detached.
     */
    private val runnable = Runnable {
        try {
            loadData {  }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disableOnBackPressed()
        // The no-argument constructor binds to the current thread's looper, which is the main
        // thread for fragment callbacks.
        handler = Handler()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate only once and reuse the same root view afterwards
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        initView()
        initListener()
        initLiveData()
        initData()
    }

    fun initView() {
        // The adapter is kept across view recreation so that its data survives. The layout manager
        // below is new each time.
        if (adapter == null) {
            adapter = WhatsAppDynamicAdapter(whatsAppViewModel, senderFileSelectedViewModel)
        }
        val layoutManager: GridLayoutManager =
                StickyHeadersGridLayoutManager<WhatsAppDynamicAdapter>(requireContext(), SPAN_COUNT)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return adapter!!.getSpanSize(position)
            }
        }
        // RecyclerView.Adapter.setHasStableIds throws IllegalStateException once the adapter has
        // observers. The flag is therefore set only before the adapter is first attached.
        if (!adapter?.hasObservers()!!) {
            adapter?.setHasStableIds(true)
        }
        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.dynamicRv).layoutManager = layoutManager
        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.dynamicRv).adapter = adapter

        // The reused root view keeps its decorations, so adding one each time would stack the
        // spacing.
        if (requireView().findViewById<FuckViewPager2RecyclerView>(R.id.dynamicRv)
                        .itemDecorationCount == 0
        ) {
            requireView().findViewById<FuckViewPager2RecyclerView>(R.id.dynamicRv)
                    .addItemDecoration(
                            SpacesItemDecoration(
                                    dpToPxInt(
                                            context,
                                            ITEM_SPACE.toFloat()
                                    )
                            )
                    )
        }

        val animator = requireView().findViewById<FuckViewPager2RecyclerView>(R.id.dynamicRv).itemAnimator
        // With change animations off, notifyDataSetChanged rebinds items in place instead of
        // cross-fading them, for example when selection states change.
        if (animator is SimpleItemAnimator) {
            animator.supportsChangeAnimations = false
        }
        initTabView()
    }

    private fun initListener() {
        if (!isScrollListenerAdded) {
            isScrollListenerAdded = true
            // Records the top item on each state change (dragging, settling, idle) so that the
            // position is current when scrolling stops.
            requireView().findViewById<FuckViewPager2RecyclerView>(R.id.dynamicRv).addOnScrollListener(
                    object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            getPositionAndOffset(recyclerView)
                        }
                    }
            )
        }

        requireView().findViewById<TextView>(R.id.tobeSaveTv).debounceClick {
            switchTab(0)
        }
        requireView().findViewById<TextView>(R.id.savedTv).debounceClick {
            switchTab(1)
        }

        // Calling switchEdit with isExit false toggles the mode: it enters edit mode when off and
        // leaves it when on.
        requireView().findViewById<ImageView>(R.id.editIv).debounceClick {
            switchEdit(false, true)
        }

        requireView().findViewById<LinearLayout>(R.id.openWhatsAppLl).debounceClick {
            whatsAppViewModel.openWhatsApp(requireContext())
            Analytics.EventTracker.track(
                "whatsapp_nullpull",
                "category_other02",
                null
            )
        }

        requireView().findViewById<View>(R.id.saveIc).debounceClick {
            batchSave()
        }
    }

    /**
     * Saves only the selected files that are in this list. It keeps each adapter MediaFile whose
     * path equals some selected filePath. Example: adapter holds A, B and C, and the selection
     * holds B plus D from another screen; only B is saved. An empty result shows a toast and
     * returns.
     */
    private fun batchSave() {
        val selectFileList = arrayListOf<MediaFile>()
        val downloadFileList = arrayListOf<MediaFile>()
        adapter?.dataList?.filterIsInstance<MediaFile>()?.forEach {
            downloadFileList.add(it)
        }
        val selectedFiles = senderFileSelectedViewModel.selectFileList
        downloadFileList.forEach { file ->
            if (selectedFiles.firstOrNull { file.path == it.filePath } != null) {
                selectFileList.add(file)
            }
        }
        if (selectFileList.isEmpty()) {
            showToastText(context, ResourceUtils.getString(R.string.text_please_select_file))
            return
        }
        Analytics.EventTracker.track(
            "status_saveall",
            "category_other02",
            null
        )
        // The context is captured before launching so the coroutine does not call requireContext
        // after detachment.
        val context: Context = requireContext()
        lifecycleScope.launch {
            whatsAppViewModel.batchSaveMediaToDownLoadPath(context, selectFileList)
            showToastText(context, ResourceUtils.getString(R.string.save_success))
            loadData {  }
            // lifecycleScope follows the fragment, not its view. The coroutine can resume after
            // the view is destroyed, so switchEdit, which calls requireView, is skipped in that
            // case.
            if (view != null) switchEdit(true, true)
        }
    }

    private fun initLiveData() {
        // When a permission result is not true, it calls hasPermissions again with the same
        // storage permissions.
        normalPermissionHelper.permissionLiveData.safeObserve(viewLifecycleOwner) {
            if (it != true) {
                normalPermissionHelper.hasPermissions(permissionArray)
            }
        }

        whatsAppViewModel.downloadMediaFile.observe(viewLifecycleOwner) {
            downloadMediaFile(it)
        }

        whatsAppViewModel.refreshList.observe(viewLifecycleOwner) {
            if (it) {
                adapter?.notifyDataSetChanged()
            }
        }

        // consumeNavigate acts as a once-only gate keyed by the pair's first value, so a replayed
        // LiveData value does not navigate twice. The current tab chooses which detail destination
        // is used.
        whatsAppViewModel.detailNavigatorLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                if (whatsAppViewModel.consumeNavigate(it.first)) {
                    if (currentTab == 0) {
                        navigate(
                            R.id.action_whatsapp_dynamic_to_whatsapp_save_media_detail,
                            it.second
                        )
                    } else {
                        navigate(
                            R.id.action_whatsapp_dynamic_to_media_detail,
                            it.second
                        )
                    }
                }
            }
        }

        whatsAppViewModel.switchEditMode.observe(viewLifecycleOwner) {
            if (it) {
                // Reset before acting, because LiveData replays its last value to each new
                // observer. Left true, the value would toggle edit mode again on every view
                // recreation.
                whatsAppViewModel.switchEditMode.value = false
                switchEdit(false, true)
            }
        }
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) {
            // Each change in the shared selection updates the enabled look of the save button.
            updateFileCount(it.size)
        }

        whatsAppViewModel.reloadData.observe(viewLifecycleOwner) {
            if (it) {
                // Same reset-before-use pattern as switchEditMode, so a replay does not trigger
                // another load.
                whatsAppViewModel.reloadData.value = false
                loadData {  }
            }
        }
    }

    /**
     * Saves a list pushed by the view model, then reloads.
     */
    private fun downloadMediaFile(f: java.util.ArrayList<MediaFile>) {
        if (f.isNullOrEmpty()) {
            return
        }
        val context: Context = requireContext()
        lifecycleScope.launch {
            whatsAppViewModel.batchSaveMediaToDownLoadPath(context, f)
            showToastText(context, ResourceUtils.getString(R.string.save_success))
            // Empties the instance that LiveData still holds. A later replay to a new observer
            // then hits the early return instead of saving again.
            f.clear()
            loadData {  }
        }
    }

    private fun initData() {
        if (!isFirstEnter) {
            setLastDataListData()
        } else {
            requireView().findViewById<androidx.core.widget.ContentLoadingProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            // Shows the progress bar and loads after 300 ms. checkEmpty hides the bar once the
            // data arrives.
            handler?.postDelayed(runnable, 300)
        }
    }

    // Remembers the first visible child and its top offset, shifted by 46dp
    private fun getPositionAndOffset(view: RecyclerView) {
        val topView: View = view.layoutManager?.getChildAt(0) ?: return
        // Example: at density 2, 46dp is 92 px, so a child whose top is at 200 px gives an offset
        // of 108.
        val topOffset: Int = topView.top - dpToPxInt(view.context, 46f)
        val position: Int = view.layoutManager?.getPosition(topView) ?: throw NullPointerException()
        lastOffset = topOffset
        lastPosition = position
    }

    /**
     * Fills the reused adapter from the list cached in onDestroyView without any loading.
     * Visibility of the list and placeholder stays as the reused root view left it.
     */
    private fun setLastDataListData() {
        if (!whatsAppViewModel.lastDataList.value.isNullOrEmpty()) {
            val list = arrayListOf<MediaFile>()
            (whatsAppViewModel.lastDataList.value)?.filterIsInstance<MediaFile>()?.forEach {
                list.add(it)
            }
            adapter?.setData(list)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Page-show reporting runs on every resume. A reload is posted only when returning to the
     * fragment and permissions are granted, because on first entry initData has already posted
     * one.
     */
    override fun onResume() {
        whatsAppWaitingSavePageShow()
        whatsAppSavedPageShow()
        if (normalPermissionHelper.hasPermissions(permissionArray) && !isFirstEnter) {
            handler?.postDelayed(runnable, 300)
        }
        isFirstEnter = false
        if (currentTab == 1) {
            if (whatsAppViewModel.isEditable.value == true) {
                whatsAppViewModel.isEditable.value = true
            }
        }
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }


    /**
     * Resets the activity-scoped and companion state so that the next instance starts on tab 0
     * outside edit mode with an empty cache.
     */
    override fun onDestroy() {
        super.onDestroy()
        currentTab = 0
        whatsAppViewModel.isEditable.value = false
        whatsAppViewModel.switchEditMode.value = false
        whatsAppViewModel.reloadData.value = false
        whatsAppViewModel.lastDataList.value?.clear()
    }

    /**
     * Cancels a pending delayed load and caches the adapter's list for initData to reuse when the
     * view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler?.removeCallbacks(runnable)
        whatsAppViewModel.lastDataList.value = adapter?.dataList
    }

    /**
     * In edit mode, Back only leaves edit mode. Otherwise it performs the normal back handling and
     * pops to the recent fragment.
     */
    override fun onBackPressed() {
        if (whatsAppViewModel.isEditable.value == true) {
            switchEdit(true, true)
        } else {
            super.onBackPressed()
            mainViewModel.popToRecentFragment()
        }
    }

    override fun getNavigateId(): Int {
        return R.id.categoryOther02Fragment
    }

    /**
     * isExit true always leaves edit mode, while false toggles it. Leaving edit mode hides the
     * save icon and removes every MediaFile in the adapter from the shared selection. The save
     * icon appears only on tab 0. switchTab passes isNotify false because its loadData refreshes
     * the adapter afterwards.
     */
    private fun switchEdit(isExit: Boolean, isNotify: Boolean) {
        if (isExit || whatsAppViewModel.isEditable.value == true) {
            whatsAppViewModel.isEditable.value = false
            requireView().findViewById<ImageView>(R.id.editIv).setImageResource(R.mipmap.ic_edit)
            requireView().findViewById<View>(R.id.saveIc).visibility = View.GONE
            val list = java.util.ArrayList<MediaFile>()
            adapter?.dataList?.filterIsInstance<MediaFile>()?.forEach {
                list.add(it)
            }
            senderFileSelectedViewModel.unSelectFileList(list)
        } else {
            whatsAppViewModel.isEditable.value = true
            requireView().findViewById<ImageView>(R.id.editIv)
                    .setImageResource(R.mipmap.ic_close_white_24)
            if (currentTab == 0) {
                requireView().findViewById<View>(R.id.saveIc).visibility = View.VISIBLE
            }
        }
        if (isNotify) {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Ignores taps on the current tab and while a previous switch is still loading. Edit mode is
     * left before currentTab changes, so switchEdit clears the selection for the old tab's items.
     */
    private fun switchTab(newTab: Int) {
        if (newTab == currentTab) {
            return
        }
        if (isSwitchTabing) {
            return
        }
        isSwitchTabing = true
        switchEdit(true, false)
        if (currentTab == 0) {
            currentTab = 1
            requireView().findViewById<TextView>(R.id.tobeSaveTv).setTextColor(
                    ResourceUtils.getColor(
                            R.color.color_white_alpha61
                    )
            )
            requireView().findViewById<TextView>(R.id.savedTv)
                    .setTextColor(ResourceUtils.getColor(R.color.color_white))
            requireView().findViewById<LinearLayout>(R.id.saveTabLl)
                    .setBackgroundResource(R.mipmap.ic_whatsapp_saved)
        } else {
            currentTab = 0
            requireView().findViewById<TextView>(R.id.tobeSaveTv)
                    .setTextColor(ResourceUtils.getColor(R.color.color_white))
            requireView().findViewById<TextView>(R.id.savedTv)
                    .setTextColor(ResourceUtils.getColor(R.color.color_white_alpha61))
            requireView().findViewById<LinearLayout>(R.id.saveTabLl)
                    .setBackgroundResource(R.mipmap.ic_whatsapp_waiting_save)
            if (whatsAppViewModel.isEditable.value == true) {
                requireView().findViewById<View>(R.id.saveIc).visibility = View.VISIBLE
            }
        }
        // Reporting runs after the load because whatsAppWaitingSavePageShow reads the adapter's
        // new data. The switch guard is released only here.
        loadData {
            whatsAppWaitingSavePageShow()
            whatsAppSavedPageShow()
            isSwitchTabing = false
        }
    }

    /**
     * currentTab is read when the coroutine runs, so the load matches the tab set just before.
     * checkEmpty runs before setData, and the callback runs after notifyDataSetChanged.
     */
    private fun loadData(callback: LoadCallback?=null) {
        val context: Context = requireContext()
        lifecycleScope.launch {
            val list = whatsAppViewModel.getWhatsAppDynamicData(context, currentTab)
            checkEmpty(list)
            adapter?.setData(list)
            adapter?.notifyDataSetChanged()
            callback?.onComplete()
        }
    }

    /**
     * Adds space only on the right and bottom edges. Left and top stay 0, so the first column and
     * row touch the RecyclerView's edges.
     */
    class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
        ) {
            outRect.right = space
            outRect.bottom = space
        }
    }

    /**
     * On tab 0 only, reports whether the waiting-to-save list has no media. A null dataList counts
     * as empty, the same as a list with no MediaFile items.
     */
    private fun whatsAppWaitingSavePageShow() {
        if (currentTab == 0) {
            val list = if (adapter?.dataList == null) null else arrayListOf<MediaFile>().apply {
                adapter?.dataList?.filterIsInstance<MediaFile>()?.forEach {
                    this.add(it)
                }
            }
            if (list.isNullOrEmpty()) {
                StatsReporter.reportUnsavedPage(true)
            } else {
                StatsReporter.reportUnsavedPage(false)
            }
        }
    }

    /**
     * On tab 1 only, sends a page_show event whose act parameter marks the saved tab.
     */
    private fun whatsAppSavedPageShow() {
        if (currentTab == 1) {
            val map = ArrayMap<String, String>().apply {
                put("act", "WhatsAppstatus_saved")
            }
            Analytics.EventTracker.track("page_show", map)
        }
    }

    /**
     * A positive selection count gives full opacity and the normal background. Zero gives 0.4
     * alpha and the disabled background.
     */
    private fun updateFileCount(size: Int) {
        if (size > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.saveTv).alpha = 1f
            requireView().findViewById<AppCompatTextView>(R.id.saveTv)
                    .setBackgroundResource(R.drawable.share_sender_bg)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.saveTv).alpha = 0.4f
            requireView().findViewById<AppCompatTextView>(R.id.saveTv)
                    .setBackgroundResource(R.drawable.share_sender_disable_bg)
        }
    }

    /**
     * Restores the tab styling from the shared currentTab when the view is built, since the tab
     * may differ from the layout's defaults.
     */
    private fun initTabView() {
        if (currentTab == 0) {
            requireView().findViewById<TextView>(R.id.tobeSaveTv)
                    .setTextColor(ResourceUtils.getColor(R.color.color_white))
            requireView().findViewById<LinearLayout>(R.id.saveTabLl)
                    .setBackgroundResource(R.mipmap.ic_whatsapp_waiting_save)
            requireView().findViewById<TextView>(R.id.savedTv)
                    .setTextColor(ResourceUtils.getColor(R.color.color_white_alpha61))
        } else {
            requireView().findViewById<TextView>(R.id.tobeSaveTv)
                    .setTextColor(ResourceUtils.getColor(R.color.color_white_alpha61))
            requireView().findViewById<TextView>(R.id.savedTv)
                    .setTextColor(ResourceUtils.getColor(R.color.color_white))
            requireView().findViewById<LinearLayout>(R.id.saveTabLl)
                    .setBackgroundResource(R.mipmap.ic_whatsapp_saved)
        }
    }

    /**
     * Scrolls back to the position and offset recorded by getPositionAndOffset, skipping the call
     * when the recorded position is 0.
     */
    private fun scrollToPosition() {
        if (requireView().findViewById<FuckViewPager2RecyclerView>(R.id.dynamicRv).layoutManager != null && lastPosition > 0) {
            (
                requireView().findViewById<FuckViewPager2RecyclerView>(R.id.dynamicRv).layoutManager as StickyHeadersLinearLayoutManager<WhatsAppDynamicAdapter>
             )
                .scrollToPositionWithOffset(lastPosition, lastOffset)
        }
    }

    private fun checkEmpty(list: List<MediaFile>?) {
        // loadData's coroutine may finish after the view is gone. This returns early instead of
        // letting requireView throw.
        if (view?.findViewById<FuckViewPager2RecyclerView>(R.id.dynamicRv) == null) {
            return
        }
        if (list.isNullOrEmpty()) {
            requireView().findViewById<FuckViewPager2RecyclerView>(R.id.dynamicRv).visibility = View.GONE
            requireView().findViewById<View>(R.id.noFileIc).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.editIv).visibility = View.GONE
        } else {
            requireView().findViewById<FuckViewPager2RecyclerView>(R.id.dynamicRv).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.noFileIc).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.editIv).visibility = View.VISIBLE
        }
        // Runs for both empty and non-empty results, so the progress bar from initData is always
        // hidden after a load.
        requireView().findViewById<androidx.core.widget.ContentLoadingProgressBar>(R.id.progressBar)?.visibility = View.GONE
    }

    fun notifyDataSetChanged() {
    }

    /**
     * Declared as a fun interface so callers can pass a lambda, as switchTab and the empty
     * loadData calls do.
     */
    fun interface LoadCallback {
        fun onComplete()
    }
}
