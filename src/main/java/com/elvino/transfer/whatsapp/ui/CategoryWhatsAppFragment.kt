/*
 * Shows the file groups loaded by a WhatsAppViewModel in a sticky-header list, with an empty view,
 * a menu view and an edit (selection) mode. onViewCreated registers the observers, creates the
 * adapter and schedules the first load 300 ms later. On later resumes, if permissions are held,
 * the list reloads after 1000 ms. Loaded groups reach the adapter through dataListLiveData, and
 * each load callback runs checkListEmpty, which toggles the list, the empty view and the menu.
 * Edit mode lives in editModelViewModel, which the adapter shares; it is entered on start when
 * files are already selected, and left on back press or, if flagged, on stop.
 */
package com.elvino.transfer.whatsapp.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elvino.transfer.R
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.BaseRecentFragment
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.elvino.transfer.recent.viewmodel.EditModeViewModelWrapper
import com.elvino.transfer.whatsapp.adapter.CategoryWhatsAppAdapter
import com.elvino.transfer.whatsapp.viewmodel.WhatsAppViewModel
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import app.category.WhatsAppCategoryListener
import app.util.Analytics.EventTracker

class CategoryWhatsAppFragment : BaseRecentFragment<WhatsAppViewModel>(com.dorverel.share.transfer.R.layout.frag_category_whatsapp, WhatsAppViewModel::class.java) {

    /**
     * Cached so every later onCreateView returns the same View; it stays null until the first
     * call.
     */
    private var rootView: View? = null

    /**
     * Must be assigned before onViewCreated, which copies it into editModelViewModel and
     * pageName(); a lateinit read before that throws.
     */
    lateinit var tabName: String
    override fun getNavigateId(): Int {
        return com.dorverel.share.transfer.R.id.categoryOther02Fragment
    }

    /**
     * Scoped to the activity, so it is shared with other fragments of the same activity; only
     * onBackPressed uses it.
     */
    private val mainViewModel by lazy { ViewModelProvider(requireActivity()).get(MainViewModel::class.java) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        initLiveData()
        initView()
        initListener()
        initData()

        // Set on the same instance the adapter already holds, so the adapter sees these names too.
        editModelViewModel.tabName = tabName
        editModelViewModel.pageName = pageName()
    }

    override fun pageName(): String {
        // For example, tabName "video" gives "category_other02_video".
        return "category_other02_$tabName"
    }

    override fun onResume() {
        //页面统计追踪
        val idMap: Map<String, String> = mapOf(
                "act" to pageName()
        )
        EventTracker.track("page_show", idMap)
        // The first resume is skipped because initData already schedules the first load; later
        // resumes reload only when permissions are granted.
        if (normalPermissionHelper.hasPermissions(permissionArray) && !isFirstEnter) {
            // The reload runs 1000 ms later on the looper of the thread that called onResume;
            // exceptions from loadDataList are printed and swallowed.
            Handler().postDelayed({
                try {
                    fragmentVm.loadDataList(fileType, loadMore = true, object : BaseRecentFragmentVM.LoadCallback {
                        override fun onDataLoad() {
                            checkListEmpty()
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 1000)
        }
        // Cleared after the check so only the first resume is skipped; initData reads the flag
        // earlier, during onViewCreated.
        isFirstEnter = false
        super.onResume()
    }


    /**
     * It can be replaced by resetEditModeViewModel; the adapter keeps its own reference, so any
     * replacement must also be handed to the adapter.
     */
    var editModelViewModel = EditModeViewModel()
    private var categoryOther01Adapter: CategoryWhatsAppAdapter? = null
    var menuIvParent: View? = null

    private var isFirstEnter = true

    override fun onCreate(savedInstanceState: Bundle?) {
        disableOnBackPressed()
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        // If any file is already selected, the page opens in edit mode.
        if (senderFileSelectedViewModel.getFileCount() > 0) {
            editModelViewModel.enterEditMode(true)
        }
        super.onStart()
    }

    var exitEditModeOnStop = false
    override fun onStop() {
        // A one-shot flag set from outside; it is reset before use, so edit mode is left on only
        // one stop.
        if (exitEditModeOnStop) {
            exitEditModeOnStop = false
            editModelViewModel.enterEditMode(false)
        }
        super.onStop()
    }

    /**
     * Stays -1 until set from outside; updateFileGroupList drops any list whose view-model
     * fileType differs from this one.
     */
    var fileType = -1
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            // Inflated only once; the !! throws if the base class returns no view.
            rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        }
        return rootView
    }

    /**
     * Built directly as a field, not through a ViewModelProvider, so it lives exactly as long as
     * this fragment instance.
     */
    val fragmentVm: WhatsAppViewModel = WhatsAppViewModel()

    private fun initData() {
        // Only the first view creation loads; a recreated view reuses the cached root, and the
        // observers receive the data fragmentVm already holds.
        if (!isFirstEnter) {
            return
        }

        // After a 300 ms delay it loads with loadMore = true; the callback updates the empty state
        // once data arrives.
        Handler().postDelayed({
            fragmentVm.loadDataList(fileType, loadMore = true, object : BaseRecentFragmentVM.LoadCallback {
                override fun onDataLoad() {
                    checkListEmpty()
                }
            })
        }, 300)
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initListener() {
        this.requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).let {
            it.layoutManager = StickyHeadersLinearLayoutManager<CategoryWhatsAppAdapter>(requireContext())
            // The adapter shares editModelViewModel, the sender selection model and fragmentVm, so
            // changes in those reach it directly.
            categoryOther01Adapter = CategoryWhatsAppAdapter(requireContext(), editModelViewModel, senderFileSelectedViewModel, fragmentVm)
            it.adapter = categoryOther01Adapter
        }

    }

    private fun initLiveData() {
        // Every observer is bound to viewLifecycleOwner, so each one is removed when the view is
        // destroyed and added again on the next onViewCreated.
        fragmentVm.dataListLiveData.observe(viewLifecycleOwner, Observer {
            updateFileGroupList(it)
        })

        fragmentVm.hasMoreLiveData.observe(viewLifecycleOwner, {
            this.requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).loadMoreFinish(false, it)
        })

        editModelViewModel.enterEditMode.observe(viewLifecycleOwner, Observer {
            categoryOther01Adapter?.notifyDataSetChanged()
        })

        fragmentVm.detailNavigatorLiveData.observe(viewLifecycleOwner, Observer {
            it?.let {
                // Navigation happens only when consumeNavigate(first) returns true; the pair's
                // second value is passed as the navigation arguments.
                if (fragmentVm.consumeNavigate(it.first)) {
                    navigate(com.dorverel.share.transfer.R.id.action_category_other02_recent_to_media_detail, it.second)
                }
            }
        })

        normalPermissionHelper.permissionLiveData.safeObserve(viewLifecycleOwner) {
            // The comparison with true also treats a null value as not granted.
            if (it == true) {
                try {
                    // When permission is granted, the load reports to a WhatsAppCategoryListener
                    // that wraps this fragment, instead of an inline callback.
                    fragmentVm.loadDataList(fileType, loadMore = true, WhatsAppCategoryListener(WhatsAppCategoryFragmentHandler(this)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                normalPermissionHelper.hasPermissions(permissionArray)
            }
        }

        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) {
            // Refreshes the adapter whenever the selected-file list changes.
            categoryOther01Adapter?.notifyDataChanged()
        }
    }

    private fun updateFileGroupList(list: List<FileGroup>?) {
        // Null lists and lists loaded for another file type are ignored; for example, with
        // fileType 3 and fragmentVm.fileType 5, nothing is shown.
        if (list == null || fragmentVm.fileType != fileType) {
            return
        }
        // The adapter receives a new list, separate from the instance the LiveData holds.
        categoryOther01Adapter?.notifyDataSetChanged(list.toList())
        this.requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).loadMoreFinish(false, true)
    }

    private fun initView() {

    }

    /** Hands this page to its load listener. */
    class WhatsAppCategoryFragmentHandler(val fragment: CategoryWhatsAppFragment)

    override fun onBackPressed() {
        /**
         * In edit mode, back clears the selection and leaves edit mode. Only outside edit mode
         * does it leave the page and ask MainViewModel to return to the recent page.
         */
        if (editModelViewModel.enterEditMode.value == true) {
            senderFileSelectedViewModel.unSelectAllFiles()
            editModelViewModel.enterEditMode(false)
        } else {
            super.onBackPressed()
            mainViewModel.popToRecentFragment()
        }
    }

    private fun showEmptyLayout(show: Boolean) {
        // Delayed loads can call back after the view is gone, so this returns early in that case.
        if (view == null) return
        if (show) {
            requireView().findViewById<AppCompatTextView>(R.id.emptyContentTv)?.setText(com.dorverel.share.transfer.R.string.category_other01_no_file)
        }

        checkEditShow()

        // The progress bar is hidden in both cases, and the list turns INVISIBLE rather than GONE
        // when it is empty.
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar)?.visibility = View.GONE
        requireView().findViewById<View>(R.id.emptyView)?.visibility = if (show) View.VISIBLE else View.GONE
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)?.visibility = if (show) View.INVISIBLE else View.VISIBLE
    }

    fun checkListEmpty() {
        // A missing adapter counts as empty.
        showEmptyLayout(categoryOther01Adapter?.isEmpty() ?: true)
    }

    //有文件就显示，没文件就不显示
    fun checkEditShow() {
        if (categoryOther01Adapter?.isEmpty() ?: true) {
            menuIvParent?.visibility = View.GONE
        } else {
            // In edit mode the menu stays hidden even when files exist.
            if (editModelViewModel.enterEditMode.value == true) {
                menuIvParent?.visibility = View.GONE
                return
            }
            menuIvParent?.visibility = View.VISIBLE
        }
    }

    fun notifyDataSetChanged() {
        try {
            // The !! throws when nothing has loaded yet; the catch ignores that, and the empty
            // check still runs.
            categoryOther01Adapter?.notifyDataSetChanged(fragmentVm.dataListLiveData.value!!)
        } catch (e: java.lang.Exception) {
        }
        checkListEmpty()
    }

    fun resetEditModeViewModel(editModelViewModelParams: EditModeViewModel) {
        // The tab and page names were set on the old instance, so they are set again on the
        // wrapper before the adapter switches to it. The wrapper shares enterEditMode, so the
        // observer from initLiveData keeps working.
        this.editModelViewModel = EditModeViewModelWrapper(editModelViewModelParams)
        this.editModelViewModel.tabName = tabName
        this.editModelViewModel.pageName = pageName()

        // The adapter keeps its own reference, so it must receive the wrapper; the full refresh
        // then redraws the rows against it.
        categoryOther01Adapter?.editModeViewModel = this.editModelViewModel
        categoryOther01Adapter?.notifyDataSetChanged()

    }
}
