/*
 * Shows one tab of a categorised file list in a RecyclerView with sticky headers, loading its
 * groups through CategoryOther01ViewModel for the current fileType. After the view is created,
 * initListener builds the adapter and schedules the first load, and initLiveData wires the list,
 * edit-mode, navigation and permission observers. Each load ends in checkListEmpty, which switches
 * between the list and the empty view and updates the menu through checkEditShow. Edit mode is
 * shared with the adapter through editModelViewModel. It is left on back press, or on the next
 * onStop once the sender settings page has been launched.
 */
package com.elvino.transfer.other

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.elvino.transfer.R
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.recent.BaseRecentFragment
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.elvino.transfer.recent.viewmodel.EditModeViewModelWrapper
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager
import app.sender.FileSenderLauncher
import com.elvino.transfer.main.viewmodel.MainViewModel

class CategoryOther01SubFragment : BaseRecentFragment<CategoryOther01ViewModel>(
    com.dorverel.share.transfer.R.layout.frag_category_other01_sub,
    CategoryOther01ViewModel::class.java
) {

    /**
     * Scoped to the activity, so the fragment shares this instance with the activity; used here
     * only to pop back to the recent fragment.
     */
    private val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }

    /**
     * Holds the first inflated view, so onCreateView keeps returning the same view tree for this
     * fragment instance.
     */
    private var rootView: View? = null

    /**
     * Assigned from outside this class; checkEditShow only hides or shows it and skips it while
     * null.
     */
    var menuIvParent: View? = null
    private var categoryOther01Adapter: CategoryOther01Adapter? = null
    /*set once the sender settings page is launched; edit mode is left on the next stop*/
    var exitEditModeOnStop: Boolean = false

    var editModelViewModel: EditModeViewModel = EditModeViewModel()
    /**
     * Wraps the given model, stamps it with this tab and page, then hands it to the adapter and
     * rebinds every row so they read the new edit state.
     */
    fun resetEditModeViewModel(editModelViewModelParams: EditModeViewModel) {
        editModelViewModel = EditModeViewModelWrapper(editModelViewModelParams)
        editModelViewModel.tabName = this.tabName
        editModelViewModel.pageName = this.pageName()
        categoryOther01Adapter?.editModeViewModel = editModelViewModel
        categoryOther01Adapter?.notifyDataSetChanged()
    }

    override fun getNavigateId(): Int {
        return com.dorverel.share.transfer.R.id.categoryOther01Fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the base class sets up with back-press handling already
        // turned off.
        disableOnBackPressed()
        super.onCreate(savedInstanceState)
    }

    fun checkEditShow() {
        // A null adapter compares as not false, so it counts as empty: with no adapter or no rows
        // the menu is hidden, and it is also hidden while edit mode is on.
        if (categoryOther01Adapter?.isEmpty() != false) {
            menuIvParent?.visibility = View.GONE
        } else if (editModelViewModel.enterEditMode.value == true) {
            menuIvParent?.visibility = View.GONE
        } else {
            menuIvParent?.visibility = View.VISIBLE
        }
    }

    var tabName: String = ""
    var fileType = -1

    /**
     * For example, tabName "docs" gives "category_other01_docs".
     */
    override fun pageName(): String {
        return "category_other01_$tabName"
    }

    private fun initView() {
    }

    /**
     * Built directly rather than through ViewModelProvider, so its data lives only as long as this
     * fragment instance.
     */
    val fragmentVm: CategoryOther01ViewModel = CategoryOther01ViewModel()

    private fun initListener() {
        senderSettingLauncher.listener = onSenderSettingLaunchListener

        val layoutManager =
            StickyHeadersLinearLayoutManager<CategoryOther01Adapter>(requireContext())
        // Needs the view to exist, so this may only run from onViewCreated or later.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            setLayoutManager(layoutManager)
            val context = requireContext()
            categoryOther01Adapter = CategoryOther01Adapter(
                context,
                editModelViewModel,
                senderFileSelectedViewModel,
                fragmentVm
            )
            val mAdapter0 = categoryOther01Adapter
            adapter = mAdapter0
        }
        // The first load runs 300 ms after the view is set up and always reloads from the start;
        // the callback then updates the empty state.
        Handler().postDelayed({
            fragmentVm.loadDataList(fileType, true, object : BaseRecentFragmentVM.LoadCallback {
                override fun onDataLoad() {
                    checkListEmpty()
                }
            })
        }, 300)
    }

    fun checkListEmpty() {
        // A missing adapter is treated as an empty list.
        showEmptyLayout(categoryOther01Adapter?.isEmpty() ?: true)
    }

    internal fun handleSenderToPermissionPage() {
        exitEditModeOnStop = true
    }

    private val onSenderSettingLaunchListener = object : FileSenderLauncher.OnSettingLaunchListener {
        override fun onSettingLaunchSuccess(isHideForGooglePlay: Boolean) {
            // The flag is set only once the fragment resumes again after the settings page, so
            // onStop can then leave edit mode.
            lifecycleScope.launchWhenResumed {
                handleSenderToPermissionPage()
            }
        }
    }

    private fun initLiveData() {

        fragmentVm.dataListLiveData.observe(viewLifecycleOwner, Observer { dataLiveList ->
            updateFileGroupList(dataLiveList)
        })
        // Rebinds all rows whenever edit mode toggles, so each row can show or hide its selection
        // state.
        editModelViewModel.enterEditMode.observe(viewLifecycleOwner, Observer<Boolean> { aBoolean ->
            categoryOther01Adapter?.notifyDataSetChanged()
        })
        fragmentVm.detailNavigatorLiveData.observe(viewLifecycleOwner, Observer { data ->
            data?.let {
                // consumeNavigate gates each event, so the detail screen opens only when the model
                // accepts that key.
                if (fragmentVm.consumeNavigate(it.first)) {
                    navigate(com.dorverel.share.transfer.R.id.action_category_other01_recent_to_media_detail, data.second)
                }
            }
        })

        // When permission is granted the list reloads; otherwise the permissions are checked
        // again.
        normalPermissionHelper.permissionLiveData.safeObserve(viewLifecycleOwner) { hasPermission ->
            if (hasPermission == true) {
                try {
                    fragmentVm.loadDataList(
                        fileType,
                        true,
                        object : BaseRecentFragmentVM.LoadCallback {
                            override fun onDataLoad() {
                                checkListEmpty()
                            }
                        }
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                normalPermissionHelper.hasPermissions(permissionArray)
            }
        }

    }

    private fun showEmptyLayout(isShow: Boolean) {
        // Returns without changes if the view is already gone.
        val root = view ?: return
        if (isShow) {
            val textView = root.findViewById<AppCompatTextView>(R.id.emptyContentTv)
            textView?.setText(com.dorverel.share.transfer.R.string.category_other01_no_file)
        }
        checkEditShow()
        // Any result ends the loading state, so the progress bar is hidden whether or not rows
        // exist.
        root.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        root.findViewById<View>(R.id.emptyView)?.visibility = if (isShow) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the list's place in the layout while the empty view
        // shows.
        root.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = if (isShow) View.INVISIBLE else View.VISIBLE
    }

    private fun updateFileGroupList(dataLiveList: List<FileGroup>?) {
        // Drops results that were loaded for a different type: if the model last loaded type 2
        // while this tab has type 3, the list stays as it is.
        if (dataLiveList != null && fragmentVm.fileType == fileType) {
            categoryOther01Adapter?.notifyDataSetChanged(dataLiveList.toMutableList())
        }
    }

    fun notifyDataSetChanged() {
        // When the model holds no list yet, the !! throws, the exception is swallowed and nothing
        // is rebound; the empty check below still runs.
        try {
            categoryOther01Adapter?.notifyDataSetChanged(
                fragmentVm.dataListLiveData.value!!
            )
        } catch (e: Exception) {
        }
        checkListEmpty()
    }

    override fun onBackPressed() {
        // While editing, back clears the selection and leaves edit mode instead of navigating.
        if (editModelViewModel.enterEditMode.value == true) {
            senderFileSelectedViewModel.unSelectAllFiles()
            editModelViewModel.enterEditMode(false)
        } else {
            super.onBackPressed()
            mainViewModel.popToRecentFragment()
        }
    }

    override fun onResume() {

        // With permission granted, every resume triggers a reload 1000 ms later; any exception is
        // only printed.
        if(normalPermissionHelper.hasPermissions(permissionArray)){
            Handler().postDelayed({
                try {
                    fragmentVm.loadDataList(fileType, true, object : BaseRecentFragmentVM.LoadCallback {
                        override fun onDataLoad() {
                            checkListEmpty()
                        }
                    })
                } catch (e : Exception){
                    e.printStackTrace()
                }
            },1000)
        }


        super.onResume()
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // the inflated view is kept and reused when the view is recreated
        if (null == rootView) {
            rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initListener must run before initLiveData, because the observers update the adapter that
        // initListener creates.
        initView()
        initListener()
        initLiveData()
        resetViewAlpha(view)
        view.requestLayout()

        editModelViewModel.pageName = this.pageName()
        editModelViewModel.tabName = this.tabName
    }

    override fun onStop() {
        // The flag is cleared before leaving edit mode, so later stops leave edit mode alone until
        // the settings page is launched again.
        if (exitEditModeOnStop) {
            exitEditModeOnStop = false
            editModelViewModel.enterEditMode(false)
        }
        super.onStop()
    }

}
