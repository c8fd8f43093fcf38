/*
 * Lists one recent group's files, or every recent file of one kind when no group path is given,
 * with paging and multi-select for sending. onCreate copies the group path and fileType into the
 * view model and seeds an empty list. onViewCreated sets the title, the adapter and the observers,
 * then loads at once if permissions are held, or after they are granted. The edit-mode view model,
 * the shared sender selection and the view model's LiveData drive what the rows, the Send bar and
 * the empty text show. Send opens the sender settings, and success navigates to the matching
 * permission page once this page is resumed.
 */
package com.elvino.transfer.recent

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.nav.direction.ActionFileManVideoToPermission
import app.navigation.ActionGroupRecentToPermission
import app.navigation.FileEventTracker
import app.sender.FileSenderLauncher
import com.dorverel.share.transfer.R
import com.elvino.transfer.ext.setClickListener
import com.elvino.transfer.recent.viewmodel.EditModeViewModel
import com.elvino.transfer.recent.viewmodel.GroupRecentFragmentVM
import com.elvino.transfer.view.DefineLoadMoreView
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.io.File

/**
 * One recent group's folder (a group row of Recent), or, with no folder, every recent file of one
 * kind (the file-manager pages of Recent's category tiles, argument fileType): the files grouped as
 * on Recent. A long press picks files; Send hands them to the sender.
 */
class GroupRecentFragment : BaseRecentFragment<GroupRecentFragmentVM>(
    R.layout.frag_group_recent, GroupRecentFragmentVM::class.java
) {

    /**
     * Scoped to this fragment, so edit mode lasts as long as the page, and the adapter shares the
     * same instance.
     */
    private val editModeViewModel by lazy { ViewModelProvider(this)[EditModeViewModel::class.java] }
    private var adapter: GroupRecentAdapter? = null
    /**
     * -1 means no fileType argument, the folder case, and picks the generic title.
     */
    private var fileType = -1

    override fun pageName() = "group_recent"

    private val onSenderSettingLaunchListener = object : FileSenderLauncher.OnSettingLaunchListener {
        override fun onSettingLaunchSuccess(reject: Boolean) {
            // Navigation waits until the page is resumed, since the settings result can arrive
            // while the page is not in front.
            lifecycleScope.launchWhenResumed {
                // A fileType of 1 takes the file-manager video route; every other value takes the
                // group route.
                navigate(
                    if (fileType == 1) ActionFileManVideoToPermission("TYPE_FILE_MAN_VIDEO_SENDER", "STATE_NORMAL")
                    else ActionGroupRecentToPermission("TYPE_GROUP_RECENT_SENDER", "STATE_NORMAL")
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fileType = requireArguments().getInt("fileType", -1)
        baseRecentFragmentVM.groupPath = GroupRecentFragmentArgs.fromBundle(requireArguments()).groupPath
        baseRecentFragmentVM.fileType = fileType
        // Starts with an empty list, so the first observer call has data before any load finishes.
        baseRecentFragmentVM.dataListLiveData.value = ArrayList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Indexed by fileType: 0 image, 1 video, 2 music, 3 app, 4 docs.
        val titles = listOf(R.string.category_image, R.string.category_video, R.string.category_music,
            R.string.category_app, R.string.category_docs)
        // A non-empty group path shows its last segment, e.g. "/sdcard/Download" gives "Download";
        // otherwise the category title is used, and getOrElse maps -1 or any out-of-range value to
        // title_category.
        view.findViewById<TextView>(R.id.titleTv).text = baseRecentFragmentVM.groupPath.ifEmpty { null }
            ?.let { File(it).name } ?: getString(titles.getOrElse(fileType) { R.string.title_category })
        val recyclerView = view.findViewById<SwipeRecyclerView>(R.id.recyclerView)
        adapter = GroupRecentAdapter(requireContext(), editModeViewModel, senderFileSelectedViewModel, baseRecentFragmentVM)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        val footerView = DefineLoadMoreView(requireContext())
        recyclerView.addFooterView(footerView)
        recyclerView.setLoadMoreView(footerView)
        // Scrolling to the footer asks the view model for the next page.
        recyclerView.setLoadMoreListener { baseRecentFragmentVM.loadMore() }

        senderSettingLauncher.listener = onSenderSettingLaunchListener
        view.findViewById<View>(R.id.barBackIv).setClickListener { onBackPressed() }
        view.findViewById<AppCompatImageView>(R.id.barClearIv).setClickListener { leaveEditMode() }
        view.findViewById<View>(R.id.sendCl).setClickListener { sendClick() }

        baseRecentFragmentVM.dataListLiveData.observe(viewLifecycleOwner) {
            adapter?.notifyDataSetChanged(it)
            // After each list update the footer is reset so more may still load; hasMoreLiveData
            // below sets the real end.
            recyclerView.loadMoreFinish(false, true)
        }
        // A picture or video opens the viewer, once per request.
        baseRecentFragmentVM.detailNavigatorLiveData.observe(viewLifecycleOwner) {
            if (it != null && baseRecentFragmentVM.consumeNavigate(it.first)) {
                // The pair's second value is the argument Bundle for the media viewer.
                navigate(R.id.action_group_recent_to_media_detail, it.second)
            }
        }
        baseRecentFragmentVM.hasMoreLiveData.observe(viewLifecycleOwner) { recyclerView.loadMoreFinish(false, it) }
        // The empty text waits for loadingDataFinish, so it stays hidden while the first load
        // runs.
        baseRecentFragmentVM.isDataEmptyLiveData.observe(viewLifecycleOwner) {
            view.findViewById<View>(R.id.emptyTv).visibility =
                if (it == true && baseRecentFragmentVM.loadingDataFinish) View.VISIBLE else View.GONE
        }
        // The rows are redrawn on each change so they follow the current edit mode.
        editModeViewModel.enterEditMode.observe(viewLifecycleOwner) { editing ->
            adapter?.notifyDataSetChanged()
            val visibility = if (editing) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.barClearIv).visibility = visibility
            view.findViewById<View>(R.id.sendCl).visibility = visibility
        }
        // The Send bar only looks disabled when nothing is picked; it still takes clicks, and
        // sendClick answers those with a toast.
        senderFileSelectedViewModel.baseFileListLiveData.safeObserve(viewLifecycleOwner) {
            view.findViewById<View>(R.id.sendCl).setBackgroundResource(
                if (it.isNotEmpty()) R.drawable.share_sender_bg else R.drawable.share_sender_disable_bg
            )
        }
        // Loads once the permission request reports success.
        normalPermissionHelper.permissionLiveData.observe(viewLifecycleOwner) {
            if (it == true) baseRecentFragmentVM.loadData(true)
        }
        if (normalPermissionHelper.hasPermissions(permissionArray)) {
            baseRecentFragmentVM.loadData(true)
        } else {
            normalPermissionHelper.checkPermission(permissionArray)
        }
    }

    private fun sendClick() {
        // The click is recorded in clickSendOrReceiveVM whether or not any file is picked.
        clickSendOrReceiveVM.sorClick()
        // With no files picked, the user gets a toast and the sender settings do not open.
        if (senderFileSelectedViewModel.fileCount > 0) {
            FileEventTracker.instance.reportSelectFileSend(senderFileSelectedViewModel, pageName())
            senderSettingLauncher.launch(childFragmentManager, "TYPE_GROUP_RECENT_SENDER", pageName())
        } else {
            android.widget.Toast.makeText(requireContext(), R.string.text_please_select_file,
                android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    private fun leaveEditMode() {
        // The picks are cleared before edit mode ends, so leaving edit mode never keeps a hidden
        // selection.
        senderFileSelectedViewModel.clearSelectFileList()
        editModeViewModel.enterEditMode(false)
    }

    /** Back first leaves edit mode (dropping the picked files), then the page. */
    override fun onBackPressed() {
        if (editModeViewModel.enterEditMode.value == true) leaveEditMode() else super.onBackPressed()
    }
}
