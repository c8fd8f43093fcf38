/*
 * Dialog that names the Wi-Fi network to join and offers three actions. Tapping either settings
 * view copies wifiPwd to the clipboard, shows a toast and, one second later, opens the system
 * Wi-Fi settings through an activity-result launcher. Cancel and continue each log an event,
 * dismiss the dialog and then call their optional listener. wifiName is read when the view is
 * built and wifiPwd when settings is tapped, so both must be set before the dialog is shown.
 */
package com.elvino.transfer.sender.dialog

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import app.hotspot.WifiConnectHelper
import app.image.ImageLoaderProvider
import app.util.AppHelper
import app.util.Analytics
import app.util.ClipboardUtil
import app.util.DisplayUtils
import app.util.ResourceUtils
import app.wifi.WifiControllerFacade
import com.elvino.transfer.dialog.BaseDialogFragment
import com.dorverel.share.transfer.R
import com.elvino.transfer.ext.loadRoundCorner as load
import com.elvino.transfer.ext.setClickListener as setClickAction
import kotlinx.android.synthetic.main.layout_manually_wifi_connect.*

/**
 * 手动设置wifi
 */
class ManuallyWifiContentFragment : BaseDialogFragment() {

    companion object {
        const val TAG = "ManuallyWifiContentFragment"
        const val DELAY_MILLIS = 1000L
    }

    // Read only in onViewCreated, so setting it later does not change the text shown.
    var wifiName = ""
    var wifiPwd = ""

    var onManuallyCancelListener : View.OnClickListener? = null
    var onManuallyConnectListener : View.OnClickListener? = null


    override fun getWidth(): Int {
        return DisplayUtils.getScreenWidth()
    }

    override fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_manually_wifi_connect, container, false)
    }

    // Cancels a pending settings launch so it cannot run after the views are gone.
    override fun onDestroyView() {
        mainHandler.removeCallbacks(wifiSettingTask)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        manuallyWifiContentTv.text = ResourceUtils.getString(R.string.wifi_name_content, wifiName)

        // wifi icon
        ImageLoaderProvider.get()
            .load(this, manuallyWifiIv, R.mipmap.ic_manually_connect_top, 16F, 16F)

        initListener()
    }

    private fun initListener() {
        // 提示 设置wifi
        manuallyWifiSettingTv.setClickAction { handleManuallySetting() }

        // icon 设置wifi
        manuallyWifiSettingIv.setClickAction { handleManuallySetting() }

        // 取消
        manuallyWifiCancelCl.setClickAction {
            // [扫码页]-手动连接弹窗-dialog_cancel
            Analytics.track("click_q_dialog_cancel", null)
            // Allowing state loss lets the dismiss go through even after the host has saved its
            // state.
            dismissAllowingStateLoss()
            onManuallyCancelListener?.onClick(it)
        }

        // 继续手动连接
        manuallyWifiConnectCl.setClickAction {
            // [扫码页]-手动连接弹窗-dialog_keep
            Analytics.track("click_q_dialog_keep", null)
            dismissAllowingStateLoss()
            onManuallyConnectListener?.onClick(it)
        }
    }

    private fun handleManuallySetting() {
        // [扫码页]-手动连接弹窗-dialog_manual
        Analytics.track("click_q_dialog_manual", null)

        ClipboardUtil.copyToClipboard(wifiPwd)
        Toast.makeText(
            requireContext().applicationContext, R.string.copy_wifi_password_to_clipboard,
            Toast.LENGTH_LONG
        ).show()
        // Removing first makes repeated taps restart the one-second wait and open settings only
        // once.
        mainHandler.removeCallbacks(wifiSettingTask)
        mainHandler.postDelayed(wifiSettingTask, DELAY_MILLIS)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val wifiSettingTask = WifiSettingTask()

    // Registered as a property initializer because the AndroidX result API needs registration
    // before the fragment is created; the result is only logged.
    @Suppress("PrivatePropertyName")
    private val wifiLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            object : ActivityResultCallback<ActivityResult> {
                override fun onActivityResult(result: ActivityResult) {
                    AppHelper.logDebug(TAG, "wifiLauncher called...")
                }
            })

    inner class WifiSettingTask : Runnable {
        override fun run() {
            // Skips the launch when the view is gone, since the synthetic lookup then gives null.
            manuallyWifiSettingTv?.also {
                // Set on the shared WifiConnectHelper instance before the settings screen opens.
                WifiConnectHelper.getInstance().pendingFlag = true
                WifiControllerFacade.delegate.openWifiSettings(wifiLauncher)
            }
        }

    }
}
