/*
 * Shows the receive screen that waits for a sender to join this device's hotspot, then moves to
 * the transfer screen. ManualCreateHotspotHelper holds the shared state. This fragment sets its
 * listener, forwards hotspot open and closed events to it, and attaches username and peer profile
 * observers to it. When UserProfileObserver picks a peer, onReceiveEnterTransfer reports timing
 * and navigates. Leaving before any peer arrives stops hotspot creation and turns the hotspot off.
 */
package com.elvino.transfer.receive

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dorverel.share.transfer.R
import app.util.Analytics
import com.elvino.transfer.base.BaseFragment
import app.wifi.WifiControllerFacade
import com.elvino.transfer.dialog.CustomDialog
import app.hotspot.HotspotHeartbeatHelper
import com.elvino.transfer.receive.helper.ManualCreateHotspotHelper
import com.elvino.transfer.receive.helper.UserProfileObserver
import com.elvino.transfer.receive.helper.UsernameObserver
import app.transfer.state.TransferGlobals
import com.elvino.transfer.ext.setClickListener as onClick

class WaitHotspotConnectFragment :
    BaseFragment(R.layout.frag_wait_hotspot_connect) {

    private val manualCreateHotspotHelper = ManualCreateHotspotHelper(this)

    // used for analytics
    private var startViewTime = SystemClock.elapsedRealtime()

    override fun getNavigateId(): Int = R.id.waitHotspotConnectFragment

    override fun pageName(): String = "wait_hotspot_connect"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restarts the clock here, so used_time counts from onCreate rather than from
        // construction.
        startViewTime = SystemClock.elapsedRealtime()
        Analytics.reportPage(
            pageName(),
            mutableMapOf<String, String>().apply {
                this["page_from"] = "hotspotsuccess_guide"
            }
        )
    }

    override fun onDestroyView() {
        // Only the pending connect job ends with the view; the hotspot itself is handled in
        // onDestroy.
        manualCreateHotspotHelper.connectJob?.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; the heartbeat is stopped only on the success path in
        // onReceiveEnterTransfer.
        HotspotHeartbeatHelper.scheduleHeartbeat(0)
    }

    override fun onDestroy() {

        val peers = manualCreateHotspotHelper
            .connectTransferHelper
            .userProfileLiveData
            .value

        // A null or empty list means no sender ever arrived, so the hotspot is torn down; once
        // peers were received it is left as is.
        if (peers == null || peers.isEmpty()) {
            manualCreateHotspotHelper.stopCreating()
            WifiControllerFacade.setHotspotEnabled(false)
        }

        super.onDestroy()
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    companion object {
        const val TAG = "WaitHotspotConnectFragment"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
        initLiveData()

        val where = pageName()
        // Runs after initLiveData has cleared wifiApClosedLiveData, so the closed observer here
        // ignores stale values.
        manualCreateHotspotHelper.apply {
            pageName = where
            HotspotHeartbeatHelper.wifiApClosedLiveData.safeObserve(fragment.viewLifecycleOwner) {
                if (it == true) listener?.onCreateCancel()
            }
            HotspotHeartbeatHelper.wifiApOpenLiveData.safeObserve(fragment.viewLifecycleOwner) {
                if (it == true) listener?.onCreateStart()
            }
            personalInfoViewModel.usernameLiveData
                .safeObserve(fragment.viewLifecycleOwner, UsernameObserver(this))
            connectTransferHelper.userProfileLiveData
                .safeObserve(fragment.viewLifecycleOwner, UserProfileObserver(this))
        }
    }

    /**
     * The start, cancel and failed callbacks do nothing; only onReceiveEnterTransfer acts.
     */
    private val onCreateHotspotListener = object : ManualCreateHotspotHelper.CreateHotspotListener {
        override fun onCreateStart() {
        }

        override fun onCreateCancel() {
        }

        override fun onCreateFailed() {
        }

        override fun onReceiveEnterTransfer() {
            // Navigation waits until the fragment is resumed, so a peer arriving in the background
            // is handled on return.
            lifecycleScope.launchWhenResumed { // success
                HotspotHeartbeatHelper.stopHeartbeat()
                Analytics.reportEvent(
                    "trans_connect_manual_wifi",
                    mutableMapOf<String, String>().apply {
                        // Milliseconds since onCreate; for example, created at 10000 and a peer
                        // entering at 25500 gives "15500".
                        this["used_time"] =
                            "${SystemClock.elapsedRealtime() - startViewTime}"
                    }
                )

                Analytics.reportPage(
                    "transfer",
                    mutableMapOf<String, String>().apply {
                        this["page_from"] = "receive_hotspot_suc"
                    }
                )
                TransferGlobals.isSlideFile = true
                TransferGlobals.currentSource = "receive"
                navigate(R.id.action_wait_hotspot_connect_to_transfer)
            }
        }
    }

    private fun initData() {
        view!!.findViewById<AppCompatTextView>(com.elvino.transfer.R.id.titleTv)
            .setText(R.string.receive)
    }

    private fun initListener() {
        manualCreateHotspotHelper.listener = onCreateHotspotListener

        view!!.findViewById<AppCompatImageView>(com.elvino.transfer.R.id.backIv).onClick { onBackPressed() }
    }

    private fun initLiveData() {
        // LiveData replays its last value to a new observer, so a leftover true would pop this
        // screen at once.
        HotspotHeartbeatHelper.wifiApClosedLiveData.setValue(null)
        HotspotHeartbeatHelper.wifiApClosedLiveData.safeObserve(viewLifecycleOwner) {
            if (it == true) {
                lifecycleScope.launchWhenResumed { findNavController().popBackStack() }
            }
        }
    }

    /**
     * Confirm pops this fragment, which reaches onDestroy's hotspot teardown when no peer came;
     * cancel keeps waiting.
     */
    private fun showExitDialog() {
        CustomDialog.newInstance(
            titleResId = R.string.exit_receive,
            messageResId = R.string.exit_receive_content,
            confirmButtonText = R.string.submit,
            cancelButtonText = R.string.cancel,
            onConfirmClickListener = {
                findNavController().popBackStack()
            },
            onCancelClickListener = { }
        ).show(childFragmentManager, "WaitHotspotConnectExitDialog")
    }
}
