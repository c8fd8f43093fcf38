/*
 * Runs a file search screen where the user picks files to send. Typed text starts a search after a
 * delay through the search view model's handler. Results come back through searchLiveData into the
 * adapter. A bottom bar follows the selected-file count and drives the send button. Selection and
 * sender-mode state live in activity-scoped view models shared with other screens, while search
 * state lives in a view model scoped to this fragment. Setup runs once in onActivityCreated in
 * this order: views, then listeners, then observers. The selected-file panel is a child fragment
 * that is added and removed by its tag.
 */
package com.elvino.transfer.search

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import com.airbnb.lottie.LottieAnimationView
import com.elvino.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.main.MainFragment
import com.elvino.transfer.main.SelectFileFragment
import com.elvino.transfer.main.viewmodel.ClickSendOrReceiveVM
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.search.adapter.SearchAdapter
import com.elvino.transfer.search.viewmodel.SearchViewModel
import com.elvino.transfer.sender.viewmodel.SenderModeViewModel
import com.elvino.transfer.widget.FuckViewPager2RecyclerView
import com.elvino.transfer.widget.StickyHeadersLinearLayoutManager
import common.core.app.navigation.PermissionPageDirections
import app.hotspot.PermissionHelper
import app.setting.ReceiveSettingLauncher
import app.sender.FileSenderLauncher
import app.page.TransferState
import app.util.Analytics
import app.util.AppHelper
import app.util.ResourceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import norrator.hello.filetransfer.protocol.UserProfileViewModel

class SearchFragment : BaseFragment(R.layout.frag_search) {
    /**
     * Created together with the fragment, so its permissionLiveData is ready to observe in
     * initLiveData.
     */
    private val normalPermissionHelper = PermissionHelper(this)
    companion object {
        // @JvmStatic lets Java code call SearchFragment.newInstance() without going through
        // Companion.
        @JvmStatic
        fun newInstance() = SearchFragment()
        const val TAG = "SearchFragment"
        //按键延迟
        const val SEARCH_TICK = 500L
    }

    /**
     * Set in initView. Every use goes through ?., so a call made before initView does nothing
     * instead of failing.
     */
    private var searchAdapter: SearchAdapter? = null
    private val permissionArray by lazy{
        arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        )
    }
    /**
     * These providers use requireActivity(), so these view models are shared with other fragments
     * of the same activity and outlive this fragment. The lazy delegate delays requireActivity()
     * until first use, after the fragment is attached.
     */
    private val senderModeViewModel by lazy { ViewModelProvider(requireActivity()).get(SenderModeViewModel::class.java) }
    private val mainViewModel by lazy { ViewModelProvider(requireActivity()).get(MainViewModel::class.java) }
    private val clickSendOrReceiveVM by lazy { ViewModelProvider(requireActivity()).get(ClickSendOrReceiveVM::class.java) }
    /**
     * Scoped to this fragment, unlike the others, so keyword and handler state is kept only as
     * long as this fragment's ViewModelStore.
     */
    private val searchViewModel by lazy { ViewModelProvider(this).get(SearchViewModel::class.java) }
    private val senderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }
    private val userProfileViewModel by lazy { ViewModelProvider(requireActivity()).get(UserProfileViewModel::class.java) }
    private var selectFileFragment : SelectFileFragment? = null
    /**
     * Holds the count from the previous updateFileCount call. Because it starts at 0, the first
     * non-empty selection counts as both an increase and a 0-to-positive change.
     */
    var lastFileCount = 0
    /**
     * A field rather than view state, so the keyboard pops up only on the first initView of this
     * fragment instance, not when its view is rebuilt.
     */
    private var isFirst = true

    /**
     * The integer given to ToolbarClickListener picks the action: 0 clears the field, 1 cancels
     * and goes back, 2 toggles the selected-file panel.
     */
    private fun initListener() {
        requireView().findViewById<EditText>(R.id.searchEdt).addTextChangedListener(
            SearchTextWatcher()
        )
        requireView().findViewById<ImageView>(R.id.clearIv).setOnClickListener(
            ToolbarClickListener(
                0
            )
        )
        requireView().findViewById<TextView>(R.id.cancelTv).setOnClickListener(
            ToolbarClickListener(
                1
            )
        )
        requireView().findViewById<ConstraintLayout>(R.id.sendCl).setOnClickListener(
            SendClickListener()
        )
        requireView().findViewById<View>(R.id.boxClickAreaView).setOnClickListener(
            ToolbarClickListener(
                2
            )
        )
    }

    private fun initLiveData() {
        normalPermissionHelper.permissionLiveData.safeObserve(
            viewLifecycleOwner,
            Observer {
                // Any value other than true, including null, makes the helper check the same two
                // storage permissions again.
                if (it != true) {
                    normalPermissionHelper.hasPermissions(permissionArray)
                }
            })
        searchViewModel.searchLiveData.safeObserve(viewLifecycleOwner, Observer { dataList ->
            if (!dataList.isNullOrEmpty()) {
                // The second argument to setSearchHeadData is true only for the first non-empty
                // result while isFirst is true. isFirst is then set to false, so later batches
                // pass false.
                if (searchViewModel.isFirst.value == true) {
                    searchAdapter?.setSearchHeadData(dataList, true)
                    searchViewModel.isFirst.value = false
                } else {
                    searchAdapter?.setSearchHeadData(dataList, false)
                }
            }
            // Shows the no-data text only when the result is empty and the field holds text. For
            // example, an empty list with "abc" typed shows no_data formatted with "abc". In every
            // other case the view is hidden and only its text is reset.
            if (dataList.isEmpty() && requireView().findViewById<EditText>(R.id.searchEdt).length() > 0) {
                requireView().findViewById<TextView>(R.id.noDataTv).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.noDataTv).text = ResourceUtils.getString(R.string.no_data,requireView().findViewById<EditText>(R.id.searchEdt).text.toString())
            }else{
                requireView().findViewById<TextView>(R.id.noDataTv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.noDataTv).text = ResourceUtils.getString(R.string.searching,requireView().findViewById<EditText>(R.id.searchEdt).text.toString())
            }

        })

        senderFileSelectedViewModel.baseFileListLiveData.observe(viewLifecycleOwner, Observer {
            // Rebinds every row whenever the selection changes, so each row's selected state
            // matches the shared list.
            searchAdapter?.notifyDataSetChanged()
        })
        // Adds a second observer on the same LiveData, this one for the count and bottom bar.
        switchBottomView()
    }

    inner class SearchTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        /**
         * Receives the EditText's own live Editable, so a task posted here reads the text as it is
         * when the task runs, not as it was when posted.
         */
        override fun afterTextChanged(s: Editable?) {
            AppHelper.logVerbose(TAG, s.toString())
            requireView().findViewById<TextView>(R.id.noDataTv).text = ResourceUtils.getString(R.string.searching)
            val text = s.toString().trim()
            // The check uses trimmed text, so spaces alone count as blank. Clearing lastKeyword
            // means the next non-blank text never matches it, so a new search always runs.
            if (text.isBlank()) {
                requireView().findViewById<ImageView>(R.id.clearIv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.noDataTv).visibility = View.GONE
                searchAdapter?.clearData()
                searchViewModel.lastKeyword.value = null
            } else {
                requireView().findViewById<ImageView>(R.id.clearIv).visibility = View.VISIBLE
                searchViewModel.currentKeyword.value = s?.toString()
                // Each non-blank edit posts its own task and earlier tasks stay queued. Several
                // keystrokes within 500 ms all run against the latest text, and the lastKeyword
                // check decides whether each one searches.
                searchViewModel.handler.postDelayed(DelayedSearchTask(s), SEARCH_TICK)
            }
        }

        /**
         * Runs on the view model's handler, which can outlive this fragment's view.
         */
        inner class DelayedSearchTask(private val editable: Editable?) : Runnable {
            override fun run() {
                // Stops here if the view was destroyed during the delay, because showSearching
                // calls requireView(). Also stops if the text was emptied in the meantime.
                if (view == null || editable.toString().isBlank()) {
                    return
                }
                val lastKeyword = searchViewModel.lastKeyword
                // Compares the untrimmed text with lastKeyword, so "abc " and "abc" count as
                // different keywords.
                if (editable.toString() != lastKeyword.value) {
                    searchAdapter?.clearData()
                    showSearching()
                    // Skips the search when the fragment is no longer attached to a context.
                    context?.let {
                        searchViewModel.search(it, editable.toString())
                    }

                }
            }

        }


    }

    /**
     * Finds the panel by the tag used in showSelectFileFragment. Returns true only if a panel was
     * found and removed.
     */
    private fun removeSelectFileFragment(): Boolean {
        val fragment = childFragmentManager.findFragmentByTag("SelectFileFragment")
        return if (fragment != null) {
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
            // state has been saved, at the cost of the change possibly being lost on restore.
            childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.alpha_in,
                    R.anim.alpha_out,
                    R.anim.alpha_in,
                    R.anim.alpha_out).remove(fragment).commitAllowingStateLoss()
            // Clearing the field is what makes the next showSelectFileFragment call open the panel
            // instead of closing it.
            selectFileFragment = null
            true
        } else {
            false
        }
    }

    /**
     * 显示搜索中
     */
    private fun showSearching() {
        // Returns early when the layout has no noDataTv.
        if(requireView().findViewById<TextView>(R.id.noDataTv)== null){
            return
        }
        requireView().findViewById<TextView>(R.id.noDataTv).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.noDataTv).setText(R.string.searching)
    }

    /**
     * Acts as a toggle based on whether selectFileFragment is set. The first call opens the panel
     * and the second removes it.
     */
    private fun showSelectFileFragment() {
        if (selectFileFragment == null) {
            requireView().findViewById<FrameLayout>(R.id.bottomUpFl).visibility = View.VISIBLE
            val fragment = SelectFileFragment()
            // The panel closes itself through this listener, which goes back to
            // removeSelectFileFragment.
            fragment.onRemoveFragmentListener = onRemoveFragmentListener
            selectFileFragment = fragment
            childFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.alpha_in,
                    R.anim.alpha_out,
                    R.anim.alpha_in,
                    R.anim.alpha_out)
                .replace(R.id.bottomUpFl, fragment, "SelectFileFragment")
                .commitAllowingStateLoss()
            Analytics.EventTracker.trackEvent("send_open_selected_file", pageName(), null)
        }else{
            removeSelectFileFragment()
            Analytics.EventTracker.trackEvent("send_close_selected_file", pageName(), null)
        }
    }

    internal fun showSelectedFileListFragment() {
        // Does nothing while no file is selected. Otherwise it toggles the panel and hides the
        // keyboard so the keyboard does not cover the panel.
        if (senderFileSelectedViewModel.selectFileList.isNotEmpty()) {
            showSelectFileFragment()
            val inputManager: InputMethodManager = requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.searchEdt).windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
    /**
     * Created lazily once and given to every SelectFileFragment this screen opens.
     */
    private val onRemoveFragmentListener by lazy {
        object : MainFragment.RemoveFragmentListener {
            override fun onRemove() {
                Analytics.EventTracker.trackEvent("send_close_selected_file", pageName(), null)
                removeSelectFileFragment()
            }
        }
    }
    private fun switchBottomView() {
        senderFileSelectedViewModel.baseFileListLiveData.observe(viewLifecycleOwner, Observer {fileMap ->
            if (fileMap != null) {
                updateFileCount(fileMap.size)
            }
        })
    }

    /**
     * Example: going from 0 to 3 plays the count animation if it is not already running, enters
     * sender mode, shows "3", and makes the send button opaque with the enabled background.
     * Dropping back to 0 hides the number, dims the icon to 0.3 and the button to 0.4, and sets
     * the disabled background, but does not leave sender mode.
     */
    private fun updateFileCount(fileCount: Int) {
        if (fileCount > lastFileCount) {
            if (!requireView().findViewById<LottieAnimationView>(R.id.selectFileCountView).isAnimating) {
                requireView().findViewById<LottieAnimationView>(R.id.selectFileCountView).playAnimation()
                requireView().findViewById<LottieAnimationView>(R.id.selectFileCountView).alpha = 1f
            }
        }
        if (fileCount > 0 && lastFileCount == 0) {
            senderModeViewModel.enterSenderMode(this)
        }
        val fileCountText = fileCount.toString()
        // The label and icon are updated only while normalBottomCl is visible. lastFileCount below
        // is updated either way.
        if (requireView().findViewById<View>(R.id.normalBottomCl).visibility == View.VISIBLE) {
            requireView().findViewById<TextView>(R.id.selectFileCountTv).visibility = if (fileCount > 0) View.VISIBLE else View.INVISIBLE
            requireView().findViewById<TextView>(R.id.selectFileCountTv).text = fileCountText
            AppHelper.logDebug("fileCount", "fileCount:" + fileCount + " ,fileCountText:" + fileCountText)
            requireView().findViewById<LottieAnimationView>(R.id.selectFileCountView).alpha = if (fileCount > 0) {
                1f
            } else {
                0.3f
            }
            requireView().findViewById<View>(R.id.normalBottomCl).requestLayout()
        }
        // Must come after both comparisons above, since they test against the previous count.
        lastFileCount = fileCount
        if (fileCount > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.sendTv).alpha = 1f
            requireView().findViewById<ConstraintLayout>(R.id.sendCl).setBackgroundResource(R.drawable.share_sender_bg)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.sendTv).alpha = 0.4f
            requireView().findViewById<ConstraintLayout>(R.id.sendCl).setBackgroundResource(R.drawable.share_sender_disable_bg)
        }
    }

    /**
     * Only codes 0, 1 and 2 are created in initListener. Any other value throws.
     */
    inner class ToolbarClickListener(private val action: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (action) {
                0 -> {
                    Analytics.EventTracker.trackEvent("search_clear",pageName(), null)
                    // Setting empty text also fires SearchTextWatcher.afterTextChanged with blank
                    // text, which hides noDataTv and resets lastKeyword.
                    requireView().findViewById<EditText>(R.id.searchEdt).setText("")
                    searchAdapter?.clearData()
                    requireView().findViewById<ImageView>(R.id.clearIv).visibility = View.GONE
                }
                1 -> {
                    Analytics.EventTracker.trackEvent("search_cancel",pageName(), null)
                    onBackPressed()
                }
                2 -> {
                    showSelectedFileListFragment()
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }
    /**
     * Builds a new adapter on every call and attaches it with a sticky-header layout manager typed
     * to SearchAdapter.
     */
    fun initView() {
        searchAdapter = SearchAdapter(searchViewModel,senderFileSelectedViewModel,this)
        val linearLayoutManager = StickyHeadersLinearLayoutManager<SearchAdapter>(requireContext())

        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.searchResultRv).layoutManager = linearLayoutManager
        requireView().findViewById<FuckViewPager2RecyclerView>(R.id.searchResultRv).adapter = searchAdapter
        if(isFirst) {
            requireView().findViewById<EditText>(R.id.searchEdt).requestFocus()
            //弹出键盘
            val inputManager: InputMethodManager = requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(requireView().findViewById<EditText>(R.id.searchEdt),0)
            isFirst = false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Listeners are attached before any launch, so launcher callbacks come back to this
        // fragment.
        senderSettingLauncher.listener = onSenderSettingLaunchListener
        receiveSettingLauncher.listener = onReceiveSettingLaunchListener
        // initView runs first so searchAdapter exists before the observers in initLiveData can use
        // it.
        initView()
        initListener()
        initLiveData()
        // The result is only logged. Denial is handled through permissionLiveData.
        if (normalPermissionHelper.hasPermissions(permissionArray)) {
            AppHelper.logVerbose(TAG, "search permission success")
        }
    }


    /**
     * There are three cases. In sender mode outside the transfer view, it opens the sender setting
     * flow. In sender mode inside the transfer view, it sends directly and then navigates. Outside
     * sender mode, it enters sender mode.
     */
    inner class SendClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (senderModeViewModel.isInSenderMode() && !senderModeViewModel.isEnterTransferView()) {
                clickSendOrReceiveVM.sorClick()
                if (senderFileSelectedViewModel.getFileCount() > 0) {
                    // TransferState is only filled in when the page type is TYPE_MAIN_PAGE.
                    if(TransferState.pageType == "TYPE_MAIN_PAGE") {
                        TransferState.selectedCount = senderFileSelectedViewModel.getFileCount()
                        TransferState.senderClicked = true
                        Analytics.EventTracker.logClickEvent("click_sender", null)
                    }
                    // On success, SenderSettingListener goes to handleSenderToPermissionPage once
                    // this fragment is resumed.
                    senderSettingLauncher.launch(childFragmentManager,"TYPE_SEARCH_SENDER", fromFragment = pageName())
                } else {
                    Toast.makeText(requireActivity(), getString(R.string.text_please_select_file), Toast.LENGTH_SHORT).show()
                }
            } else if (senderModeViewModel.isInSenderMode() && senderModeViewModel.isEnterTransferView()) {
                clickSendOrReceiveVM.sorClick()
                if (senderFileSelectedViewModel.getFileCount() > 0) {
                    if(TransferState.pageType == "TYPE_MAIN_PAGE") {
                        TransferState.selectedCount = senderFileSelectedViewModel.getFileCount()
                        TransferState.senderClicked = true
                        Analytics.EventTracker.logClickEvent("click_sender", null)
                    }
                    // Tied to the view lifecycle, so the work is cancelled if the view is
                    // destroyed. The profile lookup and sendFiles run on IO, and toasts and
                    // navigation switch back to Main.
                    viewLifecycleOwner.lifecycleScope.launch {
                        launch(Dispatchers.IO) {
                            val profile = userProfileViewModel.getCurrentUserProfile()
                            // With no profile, nothing is sent, no toast is shown and no
                            // navigation happens.
                            if (profile != null) {
                                senderFileSelectedViewModel.sendFiles(profile).let {
                                    launch(Dispatchers.Main) {
                                        when (it) {
                                            SenderFileSelectedViewModel.SEND_FAIL_EMPTY_FILE -> {
                                                Toast.makeText(requireContext(),
                                                    getString(R.string.toast_cannot_send_empty_file),
                                                    Toast.LENGTH_SHORT).show()
                                            }
                                            SenderFileSelectedViewModel.SEND_FAIL_EMPTY_USER -> {
                                                Toast.makeText(requireContext(),
                                                    getString(R.string.toast_cannot_send_empty_user),
                                                    Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                        // Runs after the when block whatever the result, so the
                                        // two failure toasts are followed by the same navigation
                                        // as a success.
                                        navigate(ActionOnlyNavDirections(R.id.action_search_to_transfer))
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(requireActivity(), getString(R.string.text_please_select_file), Toast.LENGTH_SHORT).show()
                    Analytics.EventTracker.trackEvent("send_no_select_file", pageName(), null)
                }
            } else {
                // Outside sender mode, a tap only enters sender mode and logs the no-selection
                // event.
                senderModeViewModel.enterSenderMode(this@SearchFragment)
                Analytics.EventTracker.trackEvent("send_no_select_file", pageName(), null)
            }
        }

    }



    private fun handleReceiveToPermissionPage() {
        clickSendOrReceiveVM.sorClick()
        Analytics.EventTracker.logEvent("click_receive", linkedMapOf("item_type" to "search_receive"))
        // Records elapsedRealtime, a monotonic clock that ignores wall-clock changes, as the
        // receive click time.
        MainViewModel.receiveClickTime = SystemClock.elapsedRealtime()
        navigate(PermissionPageDirections("TYPE_RECEIVE", "STATE_NORMAL"))
    }
    private val receiveSettingLauncher: ReceiveSettingLauncher = ReceiveSettingLauncher(this)

    private val onReceiveSettingLaunchListener by lazy { ReceiveSettingListener(this) }

    /**
     * Holds the fragment explicitly. launchWhenResumed holds the navigation until the fragment is
     * resumed, so a success reported while paused waits instead of navigating.
     */
    class ReceiveSettingListener(private val fragment: SearchFragment) :
        ReceiveSettingLauncher.ReceiveSettingListener {
        override fun onSettingLaunchSuccess(hasEnableNotification: Boolean) {
            fragment.lifecycleScope.launchWhenResumed {
                fragment.handleReceiveToPermissionPage()
            }
        }
    }


    class SenderSettingListener(private val fragment: SearchFragment) : FileSenderLauncher.OnSettingLaunchListener {
        override fun onSettingLaunchSuccess(hasEnableNotification: Boolean) {
            fragment.lifecycleScope.launchWhenResumed {
                fragment.handleSenderToPermissionPage()
            }
        }
    }

    /**
     * Built when the fragment is constructed. Its listener is attached in onActivityCreated before
     * any click can launch it.
     */
    private val senderSettingLauncher: FileSenderLauncher = FileSenderLauncher(this)
    private val onSenderSettingLaunchListener by lazy { SenderSettingListener(this) }

    private fun handleSenderToPermissionPage() {
        navigate(PermissionPageDirections("TYPE_SEARCH_SENDER", "STATE_NORMAL"))
    }
    override fun onPause() {
        super.onPause()
    }
    override fun onStop() {
        super.onStop()
        // Hides the keyboard whenever the screen stops, so it does not stay open over the next
        // screen.
        val inputManager: InputMethodManager = requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.searchEdt).windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS)
    }
    override fun getNavigateId() = R.id.searchFragment

    /**
     * Used as the page name in every analytics event here and as fromFragment when the sender
     * setting flow is launched.
     */
    override fun pageName(): String {
        return "search"
    }
}
