/*
 * Shows a three-tab pager ("all", "video", "music") of file lists and manages a shared edit mode
 * in which files can be selected, deleted, shared or sent. The root view is inflated once and
 * cached, so initView guards one-time tab setup and re-registers the page callback without
 * duplicating it. A single EditModeViewModel is handed to the pager adapter and to each selected
 * child page; its enterEditMode LiveData and the base empty-data LiveData together drive which
 * toolbar icons and bottom bar are visible. Selection count comes from senderFileSelectedViewModel
 * and sets the title and the send button's look. Sending goes through senderSettingLauncher, whose
 * success callback navigates once the fragment is resumed and flags edit mode to be left on the
 * next onStop.
 */
package com.elvino.transfer.other

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.recent.BaseRecentFragment
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.zhengsr.tablib.view.flow.TabFlowLayout
import app.media.scan3.PullUpManager
import app.navigation.FileEventTracker
import app.sender.FileSenderLauncher
import app.navigation.PageArgs
import e.a.a.a.a.c.util.ToastUtils.show as showToast
import com.elvino.transfer.ext.setClickListener as debouncedClick
import app.player.media.util.decodeBase64Text
import app.util.Analytics
import app.util.ResourceUtils
import kotlinx.coroutines.launch

class CategoryOther01Fragment :
    BaseRecentFragment<CategoryOther01ViewModel>(
        com.dorverel.share.transfer.R.layout.frag_category_other01,
        CategoryOther01ViewModel::class.java
    ) {
    /**
     * Lazily read and passed through decodeBase64Text; shown as the title whenever no files are
     * selected.
     */
    private val titleName by lazy {
        ResourceUtils.getString(com.dorverel.share.transfer.R.string.category_other01).decodeBase64Text()
    }

    override fun getNavigateId() = com.dorverel.share.transfer.R.id.categoryOther01Fragment
    override fun pageName() = "category_other01"

    /**
     * Child pages keyed by pager position, passed to the adapter; read here for back handling, the
     * post-delete refresh and handing the menu icon to the selected page.
     */
    private val fragments = mutableMapOf<Int, BaseFragment>()
    /**
     * Created directly, not through a ViewModel provider, and shared with the adapter and each
     * selected child so they all see the same edit-mode state.
     */
    private val editModelViewModel = EditModeViewModel()
    /**
     * Kept across view re-creation so onCreateView can hand back the same view tree.
     */
    private var rootView: View? = null
    var adapter: CategoryOther01FragmentStateAdapter? = null
    /**
     * One-shot flag: set before navigating to the sender page, consumed and cleared by onStop.
     */
    var exitEditModeOnStop: Boolean = false
    private val onSenderSettingLaunchListener = SenderSettingLaunchListener(this)

    /**
     * Page name and tab name are set before views and observers are wired, and super runs last,
     * after all local setup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        editModelViewModel.pageName = pageName()
        initView()
        initListener()
        editModelViewModel.tabName = "all"
        resetViewAlpha(view)
        initLiveData()
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Last selected page, -1 until the first onPageSelected; used to restore the tab and pager
     * when the cached view is set up again.
     */
    private var pageSelectedPosition = -1

    private fun initView() {
        // A limit of 3 covers all three tabs, so no page is dropped while swiping between them.
        requireView().findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 3
        val data: List<String> = listOf(ALL, VIDEO, MUSIC)
        adapter = CategoryOther01FragmentStateAdapter(
            fragments,
            childFragmentManager,
            lifecycle,
            editModelViewModel
        ).apply {
            setData(data)
        }
        val tabFlowLayout = requireView().findViewById<TabFlowLayout>(R.id.tabLayout)
        // The cached root view keeps its tab adapter, so this block runs only on the first setup
        // and is skipped when the view is reused.
        if (tabFlowLayout.adapter == null) {
            val testConfig = e.v.a.a.b()
            testConfig.a = 4
            testConfig.q = 3
            testConfig.j = 100
            testConfig.k = com.dorverel.share.transfer.R.drawable.shape_round
            testConfig.i = 0
            testConfig.l = false
            testConfig.m = 1f
            requireView().findViewById<TabFlowLayout>(R.id.tabLayout).a(testConfig)
            tabFlowLayout.setAdapter(object : e.v.a.b.b.c<Any?>(com.dorverel.share.transfer.R.layout.item_test, data) {
                // Binds each tab label from its string in data.
                override fun a(view: View?, item: Any?, position: Int) {
                    val cardItem = item as String
                    val text = view?.findViewById<TextView>(com.dorverel.share.transfer.R.id.item_text)
                    text?.text = cardItem
                }

                // Tapping a tab moves the pager to the same position.
                override fun b(view: View?, item: Any?, position: Int) {
                    requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(position)
                }
            })
            // Bind the tabs to the pager, then set the tab text view id and its selected/unselected colors
            val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager)
            tabFlowLayout.J = viewPager
            tabFlowLayout.C?.a(viewPager)
            tabFlowLayout.K = com.dorverel.share.transfer.R.id.item_text
            tabFlowLayout.C?.l = com.dorverel.share.transfer.R.id.item_text
            val selectColor = resources.getColor(com.dorverel.share.transfer.R.color.select)
            tabFlowLayout.L = selectColor
            tabFlowLayout.C?.n = selectColor
            val unselectColor = resources.getColor(com.dorverel.share.transfer.R.color.unselect)
            tabFlowLayout.M = unselectColor
            tabFlowLayout.C?.m = unselectColor
        }
        // Unregistering first keeps one registration even though initView runs again on the reused
        // view; unregistering a callback that was never added is allowed by ViewPager2.
        requireView().findViewById<ViewPager2>(R.id.viewPager).unregisterOnPageChangeCallback(onPageChangeCallBack)
        requireView().findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(onPageChangeCallBack)
        // Restores the previous selection on re-entry; for example, after leaving from the "video"
        // tab, position 1 is applied to both the tab layout and the pager.
        if (pageSelectedPosition != -1) {
            requireView().findViewById<TabFlowLayout>(R.id.tabLayout).H = pageSelectedPosition
            requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(pageSelectedPosition)
        }
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
    }

    private fun initListener() {
        senderSettingLauncher.listener = onSenderSettingLaunchListener
        requireView().findViewById<AppCompatImageView>(R.id.barBackIv).setOnClickListener(ClickListener(0, this))
        // Empty selection shows a toast and stops; otherwise a confirmation dialog runs the delete
        // only on the positive button.
        requireView().findViewById<ConstraintLayout>(R.id.deleteCl).setOnClickListener {
            if (senderFileSelectedViewModel.getFileCount() == 0) {
                Toast.makeText(
                    requireContext(),
                    com.dorverel.share.transfer.R.string.text_please_select_file,
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            CustomDialog.show(
                this,
                ResourceUtils.getString(com.dorverel.share.transfer.R.string.dialog_common_delete_title),
                ResourceUtils.getString(com.dorverel.share.transfer.R.string.dialog_common_delete_content),
                ResourceUtils.getString(com.dorverel.share.transfer.R.string.dialog_common_position),
                ResourceUtils.getString(com.dorverel.share.transfer.R.string.dialog_common_negative),
                View.OnClickListener {
                    FileEventTracker.reportSelectFileDelete(senderFileSelectedViewModel, pageName())
                    // Deletion suspends inside the view-lifecycle scope, so it is cancelled if the
                    // view is destroyed; edit mode is left and every child page refreshed once it
                    // finishes.
                    viewLifecycleOwner.lifecycleScope.launch {
                        val fileCount = senderFileSelectedViewModel.deleteSelectedFiles()
                        editModelViewModel.enterEditMode(false)
                        // Each stored page is cast to CategoryOther01SubFragment; a page of
                        // another type would throw here.
                        fragments.forEach { (t, u) ->
                            (u as CategoryOther01SubFragment).notifyDataSetChanged()
                        }
                        // Picks the toast by deleted count: 0 uses the no-file text, 1 the single
                        // text, any other count the multi text with the count as argument.
                        if (fileCount == 0) {
                            showToast(
                                com.dorverel.share.transfer.R.string.num_files_delete_no_file,
                                requireContext(),
                                0
                            )
                        } else if (fileCount == 1) {
                            showToast(
                                com.dorverel.share.transfer.R.string.num_files_delete_single,
                                arrayOf<Any>("$fileCount"),
                                requireContext(),
                                0
                            )
                        } else {
                            showToast(
                                com.dorverel.share.transfer.R.string.num_files_delete_multi,
                                arrayOf<Any>(fileCount),
                                requireContext(),
                                0
                            )
                        }
                    }
                }
            )
        }
        // Debounced click; returns early when detached and leaves edit mode only when shareFile
        // reports success.
        requireView().findViewById<ConstraintLayout>(R.id.shareCl)?.debouncedClick {
            if (isDetached) {
                return@debouncedClick
            }
            if (shareFile()) {
                editModelViewModel.enterEditMode(false)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.sendCl).setOnClickListener(ClickListener(1, this))
        requireView().findViewById<AppCompatImageView>(R.id.barClearIv).setOnClickListener(ClickListener(2, this))
        requireView().findViewById<AppCompatImageView>(R.id.menuIv).setOnClickListener(ClickListener(3, this))
    }

    /**
     * Observer 0 reacts to edit mode, observer 1 to the empty-data state, and the selected-file
     * list updates the count display.
     */
    private fun initLiveData() {
        editModelViewModel.enterEditMode.observe(viewLifecycleOwner, VisibilityObserver(0, this))
        baseRecentFragmentVM.isDataEmptyLiveData.observe(viewLifecycleOwner, VisibilityObserver(1, this))
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) {
            updateFileCount(it.size)
        }
    }

    /**
     * A positive count shows the "selected" title with that number, full-opacity send text and the
     * active background; zero shows the decoded title, send text at 0.4 alpha and the disabled
     * background.
     */
    private fun updateFileCount(it: Int) {
        if (it > 0) {
            requireView().findViewById<TextView>(R.id.titleTv).text =
                ResourceUtils.getString(com.dorverel.share.transfer.R.string.selected_item, it)
            requireView().findViewById<AppCompatTextView>(R.id.sendTv).alpha = 1f
            requireView().findViewById<ConstraintLayout>(R.id.sendCl).setBackgroundResource(com.dorverel.share.transfer.R.drawable.share_sender_bg)
        } else {
            requireView().findViewById<TextView>(R.id.titleTv).text = titleName
            requireView().findViewById<AppCompatTextView>(R.id.sendTv).alpha = 0.4f
            requireView().findViewById<ConstraintLayout>(R.id.sendCl).setBackgroundResource(com.dorverel.share.transfer.R.drawable.share_sender_disable_bg)
        }
    }

    /**
     * Acts only while this fragment is the current nav destination and no transition is running,
     * so a back press during animation is dropped.
     */
    override fun onBackPressed() {
        val currentDestination = findNavController().currentDestination
        if (currentDestination?.id == getNavigateId() && !animating) {
            // Delegates to the selected page; super is used only when no page is stored for
            // pageSelectedPosition, e.g. while it is still -1.
            fragments[pageSelectedPosition]?.onBackPressed() ?: super.onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates once and returns the same view afterwards, which is why setup code elsewhere
        // checks for work already done.
        if (rootView == null) {
            rootView = inflater.inflate(com.dorverel.share.transfer.R.layout.frag_category_other01, null, false)
        }
        return rootView
    }

    private val onPageChangeCallBack: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        // Positions above 2 are ignored because tabArray has only three entries; indexing past it
        // would throw.
        override fun onPageSelected(position: Int) {
            if (position > 2) {
                return
            }
            pageSelectedPosition = position
            val tabArray = listOf(ALL, VIDEO, MUSIC)
            super.onPageSelected(position)
            // The newly selected page is pointed at the shared edit-mode model so it follows the
            // parent's edit state.
            val attachFragment = adapter?.getFragment(position) as CategoryOther01SubFragment?
            attachFragment?.resetEditModeViewModel(editModelViewModel)
            val map = mutableMapOf<String, Any>()
            map["c1"] = tabArray[position]
            // Reports the tab name under key c1, e.g. position 2 sends "music".
            Analytics.track(
                "file_manager_classify_other01_level2",
                pageName(),
                map
            )
            // Clearing the menu icon on every other page before assigning it to the selected one
            // leaves at most one page holding it.
            fragments.forEach { (t, u) ->
                if (t != position) {
                    if (u is CategoryOther01SubFragment) {
                        u.menuIvParent = null
                    }
                }
            }
            fragments.forEach { (t, u) ->
                if (t == position) {
                    if (u is CategoryOther01SubFragment) {
                        u.menuIvParent = requireView().findViewById<AppCompatImageView>(R.id.menuIv)
                        // The selected page is asked to re-check whether the edit menu should show
                        // now that it owns the icon.
                        u.checkEditShow()
                    }
                }
            }
        }
    }

    /**
     * When files are still selected, for example on returning from another screen, edit mode is
     * turned back on before super runs.
     */
    override fun onStart() {
        if (senderFileSelectedViewModel.getFileCount() > 0) {
            editModelViewModel.enterEditMode(true)
        }
        super.onStart()
    }

    /**
     * Sets the flag first so the onStop that follows the navigation exits edit mode.
     */
    fun handleSenderToPermissionPage() {
        exitEditModeOnStop = true
        navigate(
            PageArgs(
                "TYPE_CATEGORY_OTHER01_SENDER",
                "STATE_NORMAL"
            )
        )
    }

    private class SenderSettingLaunchListener(private val fragment: CategoryOther01Fragment) :
        FileSenderLauncher.OnSettingLaunchListener {
        override fun onSettingLaunchSuccess(isGranted: Boolean) {
            // Navigation waits until the fragment is resumed, so a result that arrives while it is
            // paused does not navigate early.
            fragment.lifecycleScope.launchWhenResumed {
                fragment.handleSenderToPermissionPage()
            }
        }
    }

    /**
     * Only the stop that follows a sender navigation exits edit mode; other stops keep the current
     * state.
     */
    override fun onStop() {
        if (exitEditModeOnStop) {
            exitEditModeOnStop = false
            editModelViewModel.enterEditMode(false)
        }
        super.onStop()
    }

    /**
     * The adapter is detached because the cached root view outlives this view lifecycle and would
     * otherwise keep it.
     */
    override fun onDestroyView() {
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        // Tracks the page view before super, then passes the fragment arguments to PullUpManager
        // with the host activity.
        Analytics.track("page_show", mutableMapOf<String, Any>("act" to pageName()))
        super.onResume()
        PullUpManager.handleActivityIntent(this.requireActivity(), arguments)
    }

    companion object {
        const val ALL = "all"
        const val VIDEO = "video"
        const val MUSIC = "music"
        const val SELECT_TYPE_DEFAULT = "SELECT_TYPE_DEFAULT"
        const val SELECT_TYPE_ALL = "SELECT_TYPE_ALL"
        const val SELECT_TYPE_VIDEO = "SELECT_TYPE_VIDEO"
        const val SELECT_TYPE_MUSIC = "SELECT_TYPE_MUSIC"
    }

    /**
     * One observer class serves two LiveData sources, chosen by index: 0 for edit mode, 1 for
     * empty data.
     */
    private class VisibilityObserver(private val index: Int, private val fragment: CategoryOther01Fragment) :
        Observer<Any> {
        override fun onChanged(value: Any) {
            when (index) {
                0 -> {
                    // Edit mode shows the clear icon and bottom bar and hides back and menu;
                    // leaving it restores back and shows menu only if data is not empty.
                    if (value as Boolean) {
                        fragment.requireView().findViewById<ImageView>(R.id.barClearIv).visibility = View.VISIBLE
                        fragment.requireView().findViewById<View>(R.id.receiveBottomCl).visibility = View.VISIBLE
                        fragment.requireView().findViewById<ImageView>(R.id.barBackIv).visibility = View.GONE
                        fragment.requireView().findViewById<ImageView>(R.id.menuIv).visibility = View.GONE
                    } else {
                        fragment.requireView().findViewById<ImageView>(R.id.barClearIv).visibility = View.GONE
                        fragment.requireView().findViewById<View>(R.id.receiveBottomCl).visibility = View.GONE
                        fragment.requireView().findViewById<ImageView>(R.id.barBackIv).visibility = View.VISIBLE
                        if (fragment.baseRecentFragmentVM.isDataEmptyLiveData.value == true) {
                            fragment.requireView().findViewById<ImageView>(R.id.menuIv).visibility = View.GONE
                        } else {
                            fragment.requireView().findViewById<ImageView>(R.id.menuIv).visibility = View.VISIBLE
                        }
                    }
                }

                1 -> {
                    // Empty data always hides the menu; non-empty data shows it only when edit
                    // mode is exactly false, so a still-null edit-mode value keeps it hidden.
                    if (value as Boolean) {
                        fragment.requireView().findViewById<ImageView>(R.id.menuIv).visibility = View.GONE
                    } else {
                        if (fragment.editModelViewModel.enterEditMode.value == false) {
                            fragment.requireView().findViewById<ImageView>(R.id.menuIv).visibility = View.VISIBLE
                        } else {
                            fragment.requireView().findViewById<ImageView>(R.id.menuIv).visibility = View.GONE
                        }
                    }
                }

                else -> {
                    // Any index other than 0 or 1 ends here and throws.
                    throw NullPointerException()
                }
            }
        }
    }

    /**
     * One listener class serves four views by index: 0 back, 1 send, 2 clear selection, 3 open
     * edit menu.
     */
    private class ClickListener(private val index: Int, private val fragment: CategoryOther01Fragment) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            when (index) {
                0 -> {
                    fragment.onBackPressed()
                }

                1 -> {
                    // The send click is passed to clickSendOrReceiveVM before checking the
                    // selection; with files selected the event is reported and the sender launcher
                    // opened, otherwise a toast asks for a selection.
                    fragment.clickSendOrReceiveVM.sorClick()
                    if (fragment.senderFileSelectedViewModel.getFileCount() > 0) {
                        FileEventTracker.reportSelectFileSend(fragment.senderFileSelectedViewModel, fragment.pageName())
                        fragment.senderSettingLauncher.launch(
                            fragment.childFragmentManager,
                            "TYPE_CATEGORY_OTHER01_SENDER",
                            fromFragment = fragment.pageName()
                        )
                    } else {
                        Toast.makeText(
                            fragment.requireActivity(),
                            fragment.getString(com.dorverel.share.transfer.R.string.text_please_select_file),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                2 -> {
                    // Clears the selection and leaves edit mode; the cleared list then resets the
                    // title and send button through updateFileCount.
                    fragment.senderFileSelectedViewModel.clearSelectFileList()
                    fragment.editModelViewModel.enterEditMode(false)
                }

                3 -> {
                    val map = mutableMapOf<String, Any>()
                    map["act"] = "other01_file_edit"
                    Analytics.track("act_click", map)
                    // The menu tap is tracked as an edit click before edit mode is turned on.
                    fragment.editModelViewModel.enterEditMode(true)
                }

                else -> {
                    // Any index other than 0 to 3 ends here and throws.
                    throw NullPointerException()
                }
            }
        }
    }
}
