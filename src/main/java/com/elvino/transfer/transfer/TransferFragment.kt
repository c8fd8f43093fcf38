/*
 * Shows the live progress of one file-transfer session and lets the user continue, rematch, switch
 * peer or leave it. onViewCreated sets up the view and listeners, registers three LiveData
 * observers, then starts sending files for the current user profile on an IO coroutine. The
 * send-profile observer fills the size, count, time and progress widgets for the current profile's
 * sessionId and stops the protocol on a ready-profile timeout. The user-profile observer drives
 * the continue or rematch button, the peer popup and the title, and the task observer feeds the
 * adapter the tasks of the current profile. Leaving goes through showExitDialog, which reports
 * analytics and stops the protocol, and onDestroyView detaches observers, listeners and the
 * adapter.
 */
package com.elvino.transfer.transfer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.ActionOnlyNavDirections
import androidx.recyclerview.widget.RecyclerView

import com.dorverel.share.transfer.R
import com.elvino.transfer.R.id as ViewId
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.viewmodel.MainViewModel
import com.elvino.transfer.main.viewmodel.ReceiveRedPointViewModel
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.protocol.TransferTaskItem
import com.elvino.transfer.sender.viewmodel.SenderModeViewModel
import com.elvino.transfer.transfer.adapter.XLinearLayoutManager
import com.elvino.transfer.widget.FuckViewPager2RecyclerView

import app.hotspot.RestoreSettingStateHelper
import app.transfer.FileTransferManager
import app.transfer.profile.UserProfile
import app.report.reportAction
import app.transfer.udp.AppConstants
import app.util.AppHelper
import app.util.Analytics.EventTracker
import app.util.SizeFormatter as FileSizeFormatter
import app.util.ResourceUtils
import app.util.ToolbarHelper
import app.player.media.util.isNull
import com.elvino.transfer.ext.setClickListener
import transfer.holder.TransferObjectTag

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import norrator.hello.filetransfer.protocol.TransferAdapter
import norrator.hello.filetransfer.protocol.UserProfileViewModel

/**
 * The root view lives in fragmentRoot from onCreateView until onDestroyView nulls it, and
 * initListener dereferences it with !!, so the listener setup must run inside that window.
 */
class TransferFragment : BaseFragment(R.layout.frag_transfer) {

    /**
     * Set only by onCreateView and cleared at the end of onDestroyView; the back-key listener is
     * attached to this view.
     */
    var fragmentRoot: View? = null

    companion object {
        const val TAG = "TransferFragment"

        const val INTER_AD_EXIST = "inter_ad_transfer_exit"
    }

    override fun getNavigateId(): Int = R.id.transferFragment

    /**
     * Every view model here is fetched from the activity's ViewModelProvider, so other fragments
     * of the same activity share these instances and they outlive this fragment's view; lazy
     * delays requireActivity until first use, when the fragment is attached.
     */
    private val senderModeViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderModeViewModel::class.java)
    }

    /**
     * Besides the observers and click handlers, onViewCreated also hands this instance to
     * TransferObjectTag.
     */
    val userProfileViewModel by lazy {
        ViewModelProvider(requireActivity()).get(UserProfileViewModel::class.java)
    }

    private val senderFileSelectedViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SenderFileSelectedViewModel::class.java)
    }

    private val mainViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
    }

    /**
     * Created in initView and nulled in onDestroyView; observers and the package receiver reach it
     * through ?. so they do nothing once it is gone.
     */
    private var transferTaskViewAdapter: TransferAdapter? = null

    /**
     * Written only when the profile list is non-empty, so an empty list leaves the last name
     * (initially empty) as the toolbar title.
     */
    private var username: String = ""

    /**
     * Stamped at the end of onViewCreated; the continue button ignores clicks that come less than
     * 1000 ms after it.
     */
    private var onViewCreatedTime = 0L

    /**
     * Transparent oval given to the peer popup as its background drawable.
     */
    private fun getDrawable(): Drawable = ShapeDrawable(OvalShape()).apply {
        paint.color = ResourceUtils.getColor(android.R.color.transparent)

    }

    /**
     * Paired with exitTransferView, which the rematch and exit paths call; the continue path does
     * not.
     */
    private fun initData() {
        senderModeViewModel.enterTransferView()
    }

    /**
     * Registers the package receiver, makes the root focusable in touch mode and requests focus so
     * it gets key events, then routes the back key and the close image to the exit dialog.
     */
    private fun initListener() {
        registerInstallAppBroadcastReceiver()
        fragmentRoot!!.isFocusableInTouchMode = true
        fragmentRoot!!.requestFocus()

        // keyDown pairs a back press with its release: the dialog opens only when an ACTION_UP
        // follows an ACTION_DOWN this listener saw. The release is always consumed (true), while
        // the press returns false and is passed on.
        fragmentRoot!!.setOnKeyListener(object : View.OnKeyListener {
             var keyDown = false
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (event != null) {
                    if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (keyDown) {
                            showExitDialog()
                        }
                        // Cleared after every release so a later ACTION_UP without its own
                        // ACTION_DOWN does not open the dialog.
                        keyDown = false
                        return true
                    } else if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        keyDown = true
                    }
                }
                return false
            }
        })
        val closeImage = requireView().findViewById<ImageView>(ViewId.closeImage)
        closeImage.setClickListener {
            showExitDialog()
        }

    }


    /**
     * All three observers are bound to viewLifecycleOwner, so they deliver only while the view
     * exists and are removed again in onDestroyView.
     */
    private fun initLiveData() {
        // The value is a map keyed by sessionId; emissions with no entry for the current profile's
        // sessionId, or with no current profile, change nothing.
        FileTransferManager.sendProfileViewModel.sendProfileLiveData.safeObserve(
            viewLifecycleOwner,
            Observer {
                if (it.isNull()) {
                    return@Observer
                }
                val currentUserProfile = userProfileViewModel.getCurrentUserProfile()
                if (currentUserProfile != null && it[currentUserProfile.sessionId] != null) {
                    // Unread count for the current profile is cleared on every matching emission.
                    userProfileViewModel.cleanUnread(currentUserProfile)
                    val sendProfile = it[currentUserProfile.sessionId]!!
                    // Timeout is acted on only for a ready profile: add a disconnect notice, mark
                    // it offline, stop the protocol. The widget updates below still run for the
                    // same emission.
                    if (currentUserProfile.isReady && sendProfile.timeout) {

                        AppHelper.logVerbose(TAG, "timeout 180 = $it")

                        FileTransferManager.sendProfileViewModel.addExitNoticeMessage(
                            currentUserProfile,
                            ResourceUtils.getString(R.string.text_myself_disconnect)
                        )
                        FileTransferManager.userProfileViewModel.setOffline(currentUserProfile)
                        AppHelper.logVerbose(FileTransferManager.TAG, "stop protocal on disconnect all")
                        FileTransferManager.stopProtocol("timeout")
                    }
                    // A zero transferredSize writes the zero text and leaves the unit text as it
                    // was; otherwise totalSize is formatted into a number and unit pair shown in
                    // two views.
                    if (sendProfile.transferredSize == 0L) {
                        val sizeTv = requireView().findViewById<TextView>(ViewId.transferSizeText)
                        sizeTv.text = getString(R.string.text_zero)
                        val sizeTv1 = requireView().findViewById<TextView>(ViewId.transferSizeText)
                        sizeTv1.visibility = View.VISIBLE

                    } else {
                        val sizeTv = requireView().findViewById<TextView>(ViewId.transferSizeText)
                        sizeTv.visibility = View.VISIBLE

                        val sizePair = FileSizeFormatter.format(sendProfile.totalSize)

                        val sizeTv1 = requireView().findViewById<TextView>(ViewId.transferSizeText)
                        sizeTv1.text = sizePair.first

                        val unitTv = requireView().findViewById<TextView>(ViewId.sizeUnitText)
                        unitTv.text = sizePair.second
                    }
                    // When every file is sent, the labels switch to "total", the count shows only
                    // sentCount, time comes from usedTime and the progress bar is hidden;
                    // otherwise the count reads like "3/10" and time comes from leftTime.
                    if (sendProfile.sentCount == sendProfile.totalCount) {
                        val stateText = requireView().findViewById<TextView>(ViewId.sizeStateText)
                        stateText.text = getString(R.string.text_total)

                        val stateTextTime = requireView().findViewById<TextView>(ViewId.timeStateText)
                        stateTextTime.text = getString(R.string.text_total)

                        val fileLefTv = requireView().findViewById<TextView>(ViewId.fileLeftText)
                        fileLefTv.text = sendProfile.sentCount.toString()

                        val timeLeftTv = requireView().findViewById<TextView>(ViewId.timeLeftText)
                        // Over 60 the value is shown in whole minutes by integer division, e.g.
                        // usedTime 150 gives "2" with the minute unit; 60 or less stays in
                        // seconds, e.g. 60 gives "60" seconds.
                        timeLeftTv.text =
                            if (sendProfile.usedTime > 60L) (sendProfile.usedTime / 60L).toString() else sendProfile.usedTime.toString()
                        val timeUnitTv = requireView().findViewById<TextView>(ViewId.timeUnitTv)
                        timeUnitTv.text =
                            if (sendProfile.usedTime > 60L) getString(R.string.text_minute) else getString(R.string.text_second)
                        val totalProgressBar = requireView().findViewById<ProgressBar>(ViewId.total_progress_bar)
                        totalProgressBar.progress = sendProfile.progress
                        val total_progress_bar = requireView().findViewById<ProgressBar>(ViewId.total_progress_bar)
                        total_progress_bar.isVisible = false
                    } else {
                        val stateText = requireView().findViewById<TextView>(ViewId.sizeStateText)
                        stateText.text = getString(R.string.text_sent)
                        val stateTextTime = requireView().findViewById<TextView>(ViewId.timeStateText)
                        stateTextTime.text = getString(R.string.text_left)
                        val fileSent = requireView().findViewById<TextView>(ViewId.fileLeftText)
                        fileSent.text = sendProfile.sentCount.toString() + "/" + sendProfile.totalCount
                        val timeLeft = requireView().findViewById<TextView>(ViewId.timeLeftText)
                        // Same minute/second split as above, on leftTime: 125 shows "2" minutes,
                        // 45 shows "45" seconds.
                        timeLeft.text =
                            if (sendProfile.leftTime > 60L) (sendProfile.leftTime / 60L).toString() else sendProfile.leftTime.toString()
                        val timeUnit = requireView().findViewById<TextView>(ViewId.timeUnitTv)
                        timeUnit.text =
                            if (sendProfile.leftTime > 60L) getString(R.string.text_minute) else getString(R.string.text_second)
                        val totalProgressBar = requireView().findViewById<ProgressBar>(ViewId.total_progress_bar)
                        totalProgressBar.progress = sendProfile.progress
                        val total_progress_bar = requireView().findViewById<ProgressBar>(ViewId.total_progress_bar)
                        total_progress_bar.isVisible = true
                    }
                }
            })
        // Each emission re-binds the continue button's click handler, so the click always sees the
        // latest profile list.
        userProfileViewModel.getUserProfileLiveData().safeObserve(
            viewLifecycleOwner,
            Observer {
                val continueButton = requireView().findViewById<TextView>(ViewId.continueButton)
                // Clicks count only while the view lifecycle is RESUMED and at least 1000 ms have
                // passed since onViewCreated; a tap at 800 ms is dropped.
                continueButton.setClickListener { view ->
                    if (viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.RESUMED && System.currentTimeMillis() - onViewCreatedTime >= 1000L) {
                        // Takes the continue path only while the protocol is started and the list
                        // is non-empty. Otherwise the user rematches.
                        if (FileTransferManager.isProtocolStarted && it != null && it.isNotEmpty()) {
                            // Continue keeps the protocol running: it enters sender mode, logs
                            // continue_send and navigates to main.
                            senderModeViewModel.enterSenderMode(this@TransferFragment)
                            val hashMap1 = linkedMapOf<String, String>().apply {
                                put("act", "continue_send")
                                put("orderid", AppConstants.orderId)
                                put("source_path", AppConstants.sourcePath.toString())
                            }
                            EventTracker.track("act_click", hashMap1)
                            navigate(ActionOnlyNavDirections(R.id.action_transfer_to_main))
                        } else {
                            val hashMap2 = linkedMapOf<String, String>().apply {
                                put("act", "transfer_rematch")
                                put("orderid", AppConstants.orderId)
                                put("source_path", AppConstants.sourcePath.toString())
                            }
                            EventTracker.track("act_click", hashMap2)
                            // Both rematch branches notify exit, stop the protocol, reset the
                            // manager, restore settings with false and clear the selected files;
                            // they differ in sender-mode state, toast text and destination.
                            if (userProfileViewModel.isSender()) {

                                senderModeViewModel.enterSenderMode(this@TransferFragment)
                                senderModeViewModel.exitTransferView()
                                val activity = activity
                                // The toast is shown only while the fragment still has an
                                // activity.
                                if (activity != null) {
                                    Toast.makeText(
                                        context,
                                        getString(R.string.toast_continue_be_sender),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                FileTransferManager.notifyUserExit(true)
                                FileTransferManager.stopProtocol("rematch_sender")
                                FileTransferManager.reset()
                                RestoreSettingStateHelper.instance
                                    .restoreSettingState(false)

                                senderFileSelectedViewModel.clearSelectFileList()
                                navigate(ActionOnlyNavDirections(R.id.action_transfer_to_continue_send))


                            } else {
                                senderModeViewModel.exitSenderMode()
                                senderModeViewModel.exitTransferView()

                                val activity = activity
                                if (activity != null) {
                                    Toast.makeText(
                                        context,
                                        getString(R.string.toast_continue_be_receiver),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                FileTransferManager.notifyUserExit(true)
                                FileTransferManager.stopProtocol("rematch_receiver")
                                FileTransferManager.reset()
                                RestoreSettingStateHelper.instance
                                    .restoreSettingState(false)

                                senderFileSelectedViewModel.clearSelectFileList()
                                // A receiver rematch goes to the permission screen with the
                                // receive type and the permission-error state as arguments.
                                navigate(
                                    TransferFragmentDirections.actionTransferToPermission(
                                        "TYPE_RECEIVE",
                                        "STATE_PERMISSION_ERROR"
                                    )
                                )

                            }
                        }
                    }
                }
                // A non-empty list shows the continue label, and the more icon only when there is
                // more than one peer; an empty list shows the rematch label.
                if (it != null && it.isNotEmpty()) {
                    if (it.size > 1) {
                        val moreIv = requireView().findViewById<ImageView>(ViewId.moreIv)
                        moreIv.visibility = View.VISIBLE
                        val moreIv1 = requireView().findViewById<ImageView>(ViewId.moreIv)
                        // Each tap inflates a fresh popup, so its slots always reflect the list
                        // captured by this emission.
                        moreIv1.setClickListener { viewNotUse ->
                            val designMoreView = LayoutInflater.from(requireContext())
                                .inflate(R.layout.popup_transfer, null)
                            val popWindow = PopupWindow(
                                designMoreView,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                true
                            )
                            val userLayout = designMoreView.findViewById<ViewGroup>(R.id.userLayout)
                            // The popup's slots are fixed children of userLayout: the first
                            // it.size slots get usernames and the rest are hidden, e.g. 3 peers
                            // and 5 slots hide 2. Peers beyond the slot count are not shown, and
                            // each shown slot must be a TextView or the cast throws.
                            userLayout.children.forEachIndexed { index, view ->
                                if (index < it.size) {
                                    view.isVisible = true
                                    (view as TextView)
                                    view.text = it[index].username
                                    // Tapping a slot switches the manager to that peer and closes
                                    // the popup.
                                    view.setOnClickListener { _ ->
                                        FileTransferManager.onUserSwitched(it[index])
                                        popWindow.dismiss()
                                    }
                                } else {
                                    view.isVisible = false
                                }


                            }
                            popWindow.contentView = designMoreView
                            popWindow.setBackgroundDrawable(getDrawable())

                            popWindow.isOutsideTouchable = true
                            popWindow.isFocusable = true

                            // Anchored under moreIv with no offset, aligned top-right.
                            popWindow.showAsDropDown(
                                requireView().findViewById<ImageView>(ViewId.moreIv),
                                0,
                                0,
                                Gravity.TOP or Gravity.RIGHT
                            )
                        }
                    } else {
                        val moreIv = requireView().findViewById<ImageView>(ViewId.moreIv)
                        moreIv.visibility = View.GONE
                    }
                    // Falls back to an empty name when no current profile exists.
                    username =
                        userProfileViewModel.getCurrentUserProfile()?.username ?: ""
                    val continueButton = requireView().findViewById<TextView>(ViewId.continueButton)
                    continueButton.setText(getText(R.string.continue_sending))
                } else {
                    val continueButton = requireView().findViewById<TextView>(ViewId.continueButton)
                    continueButton.setText(getString(R.string.rematch))
                }

                val toolbarFragment = requireView().findViewById<TextView>(ViewId.toolbarTitle)
                toolbarFragment.text = username

                // Re-applies the same toolbar setup as initView after each list change.
                ToolbarHelper.setup(requireView().findViewById<Toolbar>(ViewId.toolbar), requireActivity(), "", false)

            })

        // Locals captured by the task observer's closure: they persist across its emissions and
        // start fresh whenever initLiveData runs for a new view.
        var lastUserProfile: UserProfile? = null
        var oldSize = 0
        FileTransferManager.sendProfileViewModel.transferTaskLiveData.safeObserve(
            viewLifecycleOwner,
            Observer { userTasks ->
                if (userTasks.isNull()) {
                    return@Observer
                }
                val currentUserProfile = userProfileViewModel.getCurrentUserProfile()
                if (currentUserProfile != null) {
                    userProfileViewModel.cleanUnread(currentUserProfile)
                }
                // Tasks are kept when their profile's hashCode equals the current profile's; a
                // null current profile hashes to 0. The second argument is true when the profile
                // changed since the previous emission, including the first one unless the current
                // profile is null.
                transferTaskViewAdapter?.also {
                    it.notifyDataChanged(
                        userTasks.filter { value ->
                            (value.userProfile.hashCode() == currentUserProfile.hashCode())
                        }.toList(),
                        lastUserProfile != currentUserProfile
                    )
                }
                lastUserProfile = currentUserProfile

                // Scrolls only when the item count changed: going from 4 to 6 rows scrolls to the
                // last title position and records 6, while another emission at 6 does not scroll.
                val currentSize = transferTaskViewAdapter?.let { it.itemCount }
                if (currentSize == null || currentSize != oldSize) {
                    transferTaskViewAdapter?.also {
                        oldSize = it.itemCount
                        requireView().findViewById<FuckViewPager2RecyclerView>(ViewId.recyclerview)
                            .scrollToPosition(it.getLastTitlePosition())
                    }
                }
            })



    }

    /**
     * Runs before initLiveData in onViewCreated, so the adapter and layout manager exist by the
     * time the task observer delivers.
     */
    private fun initView() {
        val toolbar = requireView().findViewById<Toolbar>(ViewId.toolbar)
        toolbar.setBackgroundColor(ResourceUtils.getColor(R.color.colorPrimaryDark))
        requireView().findViewById<Toolbar>(ViewId.toolbar)
            .setTitleTextColor(ResourceUtils.getColor(R.color.text_color_white))
        ToolbarHelper.setup(requireView().findViewById<Toolbar>(ViewId.toolbar), requireActivity(), "", false)


        transferTaskViewAdapter = TransferAdapter(this@TransferFragment)
        requireView().findViewById<FuckViewPager2RecyclerView>(ViewId.recyclerview)
            .layoutManager =
            XLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<FuckViewPager2RecyclerView>(ViewId.recyclerview)
            .adapter =
            transferTaskViewAdapter

    }




    /**
     * 退出dialog
     */
    private fun showExitDialog() {
        // The listener passed here collects transfer statistics, reports them, then either shows
        // the finish screen or pops back.
        CustomDialog.show(
            this@TransferFragment,
            getString(R.string.dialog_transfer_exit_title),
            getString(R.string.dialog_transfer_exit_content),
            getString(R.string.dialog_transfer_exit_position),
            getString(R.string.dialog_transfer_exit_negative),
            View.OnClickListener {
                // A missing task list counts as empty. A missing send profile for the current
                // sessionId skips the size, time and speed reports.
                val currentUserProfile = userProfileViewModel.getCurrentUserProfile()
                // Only TransferTaskItem entries are kept; a missing value becomes an empty list.
                val sendList: MutableList<TransferTaskItem> =
                    FileTransferManager.sendProfileViewModel.transferTaskLiveData.value?.mapNotNull { if (it is TransferTaskItem) it else null }.orEmpty()
                        .toMutableList()
                val sendProfile =
                    FileTransferManager.sendProfileViewModel.sendProfileLiveData.value?.let { profiles -> profiles[currentUserProfile?.sessionId] }
                // Each task's itemList is a list of lists, flattened and appended into one list of
                // TransferObject.
                val allFileList =
                    sendList.fold(mutableListOf<TransferObject>(), { acc, pending ->
                        acc.addAll(pending.itemList.flatten())
                        acc
                    }).toMutableList()
                // Counts state-2 files per type: 5 such files with 3 of type 3 and 2 of type 0
                // give c1=3, c2=2, c3=0, c4=0, ext0=0, ext1=5.
                val c1ReceivedFileList = allFileList.filter { it.state == 2 }
                val eventLabel12 = linkedMapOf<String, String>()
                eventLabel12.put("c1",
                        c1ReceivedFileList.filter { it.type == 3 }.size.toString()
                    )
                eventLabel12.put("c2",
                        c1ReceivedFileList.filter { it.type == 0 }.size.toString()
                    )
                eventLabel12.put("c3",
                        c1ReceivedFileList.filter { it.type == 1 }.size.toString()
                    )
                eventLabel12.put("c4",
                        c1ReceivedFileList.filter { it.type == 2 }.size.toString()
                    )
                eventLabel12.put("ext0",
                        c1ReceivedFileList.filter { it.type == 4 }.size.toString()
                    )
                eventLabel12.put("ext1", c1ReceivedFileList.size.toString())
                reportAction("transfer_finish_count", eventLabel12)
                // Size, time and speed are reported only if at least one file reached state 2
                // and a send profile exists.
                if (c1ReceivedFileList.size > 0 && sendProfile != null) {
                    val eventLabel13 = linkedMapOf<String, String>()
                    eventLabel13.put("c1", sendProfile.totalSize.toString())
                    reportAction("transfer_finish_size", eventLabel13)
                    val eventLabel14 = linkedMapOf<String, String>()
                    eventLabel14.put("c1", sendProfile.usedTime.toString())
                    reportAction("transfer_finish_use_time", eventLabel14)
                    val eventLabel16 = linkedMapOf<String, String>()
                    eventLabel16.put("c1", sendProfile.speed.toString())
                    reportAction("transfer_finish_speed", eventLabel16)
                }
                // Tasks whose fromSid matches getIspProvider are reported as a task count (c1) and
                // a flattened file count (c2); the toSid block below does the same for the other
                // direction.
                val c1SendList =
                    sendList.filter { pending -> pending.fromSid == AppHelper.getIspProvider() }
                if (c1SendList.isNotEmpty()) {
                    val eventLabel11 = linkedMapOf<String, String>()
                    eventLabel11.put("c1", c1SendList.size.toString())
                    eventLabel11.put("c2", c1SendList.fold(mutableListOf<TransferObject>(), { acc, pending ->
                                acc.addAll(pending.itemList.flatten())
                                acc
                            }).toMutableList().size.toString())
                    reportAction("transfer_finish_send_window", eventLabel11)
                }
                val c2ReceiveList =
                    sendList.filter { pending -> pending.toSid == AppHelper.getIspProvider() }
                if (c2ReceiveList.isNotEmpty()) {
                    val eventLabel11 = linkedMapOf<String, String>()
                    eventLabel11.put("c1", c2ReceiveList.size.toString())
                    eventLabel11.put("c2", c2ReceiveList.fold(mutableListOf<TransferObject>(), { acc, pending ->
                                acc.addAll(pending.itemList.flatten())
                                acc
                            }).toMutableList().size.toString())
                    reportAction("transfer_finish_receive_window", eventLabel11)
                }
                // Files in state 4 are reported with their count and getSaveOnSdcard.
                val c5ErrorList = allFileList.filter { it.state == 4 }
                if (c5ErrorList.isNotEmpty()) {
                    val eventLabel17 = linkedMapOf<String, String>()
                    eventLabel17.put("c1", c5ErrorList.size.toString())
                    eventLabel17.put("c2", AppHelper.getSaveOnSdcard().toString())
                    reportAction("transfer_finish_error_count", eventLabel17)
                }

                // The same per-type counts are sent a second time under act_click.
                reportAction("act_click", eventLabel12)

                // Re-reads the live task list instead of reusing allFileList; any state-2 file
                // picks the finish branch, otherwise the plain exit branch runs.
                if (FileTransferManager.sendProfileViewModel.transferTaskLiveData.value
                    ?.mapNotNull { if (it is TransferTaskItem) it else null }.orEmpty().fold(mutableListOf<TransferObject>(), { acc, pending ->
                        acc.addAll(pending.itemList.flatten())
                        acc
                    }).toMutableList().any { it.state == 2 }
                ) {
                    senderModeViewModel.exitTransferView()
                    senderModeViewModel.exitSenderMode()

                    senderFileSelectedViewModel.clearSelectFileList()
                    // Files received here (sent to this device) are new in Home's receive records.
                    if (c1ReceivedFileList.any { it.toSid == userProfileViewModel.fromSid }) {
                        // Sets the shared red-point flag on the activity-scoped view model.
                        ViewModelProvider(requireActivity())[ReceiveRedPointViewModel::class.java].redPointLiveData.value = true
                    }

                    val orderLabel = linkedMapOf<String, String>()
                    orderLabel.put("act", "transfer_finish")
                    orderLabel.put("orderid", AppConstants.orderId)
                    orderLabel.put("source_path", AppConstants.sourcePath.toString())
                    EventTracker.track("page_view", orderLabel)
                    // The finish fragment is added into the fragmentRoot container with fade
                    // animations; commitAllowingStateLoss keeps the commit from throwing if the
                    // activity state was already saved.
                    childFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            R.anim.fade_in,
                            R.anim.fade_out,
                            R.anim.fade_in,
                            R.anim.fade_out
                        )
                        .add(R.id.fragmentRoot,
                            TransferFinishFragment(), TAG)
                        .commitAllowingStateLoss()

                    AppHelper.logVerbose(FileTransferManager.TAG, "stopProtocol in transfer exit dialog")
                    // The finish branch stops the protocol after adding the finish screen and does
                    // not call FileTransferManager.reset, unlike the branch below.
                    FileTransferManager.stopProtocol("exit_transfer_1")
                    senderModeViewModel.setTransPageExist(false)
                    // Both exit branches restore settings with true, while the rematch paths pass
                    // false.
                    RestoreSettingStateHelper.instance.restoreSettingState(true)

                } else {
                    senderModeViewModel.exitTransferView()
                    senderModeViewModel.exitSenderMode()

                    senderFileSelectedViewModel.clearSelectFileList()

                    AppHelper.logVerbose(FileTransferManager.TAG, "stopProtocol in transfer no exit dialog")
                    // Here the protocol stops before reset, the same order the rematch paths use.
                    FileTransferManager.stopProtocol("exit_transfer_2")

                    FileTransferManager.reset()
                    senderModeViewModel.setTransPageExist(false)
                    RestoreSettingStateHelper.instance.restoreSettingState(true)

                    // After leaving, a sender pops to home and a receiver pops to the recent
                    // screen.
                    if (userProfileViewModel.isSender()) {
                        onBackPressed()
                        mainViewModel.popToHomeFragment()
                    } else {
                        onBackPressed()
                        mainViewModel.popToRecentFragment()
                    }
                }
            }
        )
    }


    /**
     * Inflates without a parent, keeps the root in fragmentRoot and returns it as the fragment's
     * view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentRoot = inflater.inflate(R.layout.frag_transfer, null, false)
        return fragmentRoot
    }

    override fun onDestroy() {
        // onDestroyView already unregisters; the second call throws IllegalArgumentException,
        // which unregisterInstallAppBroadcastReceiver catches and logs.
        unregisterInstallAppBroadcastReceiver()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Clears view-tree owner tags on the root; any exception from this is ignored.
        try {
            fragmentRoot?.setTag(androidx.preference.R.id.fragment_container_view_tag, null)
            fragmentRoot?.setTag(androidx.activity.R.id.view_tree_lifecycle_owner, null)
            fragmentRoot?.setTag(androidx.activity.R.id.view_tree_view_model_store_owner, null)
            fragmentRoot?.setTag(androidx.activity.R.id.view_tree_saved_state_registry_owner, null)
        } catch (_: Exception) {
        }

        unregisterInstallAppBroadcastReceiver()

        // This cleanup runs before super.onDestroyView, while requireView and viewLifecycleOwner
        // are still available.
        FileTransferManager.sendProfileViewModel.transferTaskLiveData.removeObservers(viewLifecycleOwner)
        userProfileViewModel.getUserProfileLiveData().removeObservers(viewLifecycleOwner)
        FileTransferManager.sendProfileViewModel.sendProfileLiveData.removeObservers(viewLifecycleOwner)
        fragmentRoot?.setOnKeyListener(null)
        requireView().findViewById<ImageView>(ViewId.closeImage)?.setOnClickListener(null)
        requireView().findViewById<TextView>(ViewId.continueButton)?.setOnClickListener(null)
        requireView().findViewById<ImageView>(ViewId.moreIv)?.setOnClickListener(null)
        // Drops the adapter's link back to this fragment before dropping the adapter itself.
        transferTaskViewAdapter?.fragment = null
        transferTaskViewAdapter = null
        requireView().findViewById<FuckViewPager2RecyclerView>(ViewId.recyclerview)?.adapter = null
        fragmentRoot= null
        super.onDestroyView()

        // Undoes the keep-screen-on flag set in onViewCreated.
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        // Redraws every row on resume, also after returning from other screens.
        transferTaskViewAdapter?.notifyDataSetChanged()
    }

    /**
     * Order matters: the view model goes to TransferObjectTag before the adapter is built,
     * initListener needs the view from initView, and the click time is stamped only after the
     * observers exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        TransferObjectTag.userProfileViewModel = userProfileViewModel
        initView()

        initData()

        initListener()

        initLiveData()
        onViewCreatedTime = System.currentTimeMillis()
        senderModeViewModel.setTransPageExist(true)
        val userProfile = userProfileViewModel.getCurrentUserProfile()
        // initFun runs on the main thread before sending; sendFiles then runs on GlobalScope, so
        // it is not cancelled when this fragment or its view is destroyed. No current profile
        // means nothing is sent.
        senderFileSelectedViewModel.initFun()
        if (userProfile != null) {
            GlobalScope.launch(Dispatchers.IO) {
                senderFileSelectedViewModel.sendFiles(
                    userProfile
                )
            }
        }
    }

    /**
     * Called from initListener each time a view is created; it listens for package add, replace
     * and remove, adding the package data scheme only on O and later.
     */
    fun registerInstallAppBroadcastReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intentFilter.addDataScheme("package")
        }
        requireContext().registerReceiver(packageReceiver, intentFilter)
    }


    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * logged and swallowed.
     */
    fun unregisterInstallAppBroadcastReceiver() {
        try {
            requireContext().unregisterReceiver(packageReceiver)
        } catch (throwable: IllegalArgumentException) {
            AppHelper.logWarnWithThrowable(TAG, "unregister", throwable)
        }
    }

    /**
     * Each package broadcast schedules a full adapter refresh 1000 ms later on the looper of the
     * thread that received it; a missing adapter makes it a no-op, and exceptions are printed.
     */
    val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Handler().postDelayed({
                try {
                    transferTaskViewAdapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 1000)
        }
    }


}
