/*
 * Finishes a sender-side connection once Wi-Fi has joined the target network. It fills the shared
 * user profile, starts the transfer protocol with a step that discovers the peer at the model's
 * server address, and then branches on the returned code. Code 0 resets the transfer globals into
 * active sending, records connect-time analytics for app-initiated connections, clears the
 * helper's protocol flag and Wi-Fi receiver, and restarts the 20-second timeout. Code 1 switches
 * the globals to receive mode and notifies the listener. Code 2 repeats discovery, and any other
 * code does nothing.
 */
package app.hotspot

import android.os.Build
import android.os.SystemClock
import com.elvino.transfer.helper.ConnectTransferHelper
import com.elvino.transfer.model.WifiConnectModel
import com.elvino.transfer.sender.viewmodel.SenderViewModel
import app.transfer.state.TransferGlobals
import app.transfer.FileTransferManager
import app.util.Analytics
import app.util.AppHelper as ApplicationUtils
import app.util.ResourceUtils
import java.util.LinkedHashMap

class ExeWifiConnectSuccessCoroutine(private val helper: ConnectTransferHelper,
                                     private val wifiModel: WifiConnectModel) {

    suspend fun run() {
        ApplicationUtils.logError("ConnectTransferHelper",
            "GlobalScope.async ${wifiModel.wifiName}")

        // 更新sender用户信息
        helper.userProfileViewModel.fromSid = ApplicationUtils.getIspProvider()
        helper.userProfileViewModel.fromDid = ApplicationUtils.getDid()
        helper.userProfileViewModel.username = ApplicationUtils.getUserName()

        // Brand matching ignores case, so a BRAND of "SAMSUNG" selects 70; unmatched brands get
        // 65.
        helper.userProfileViewModel.avatarType =
            when {
                "Huawei".equals(Build.BRAND, ignoreCase = true) -> 66
                "Xiaomi".equals(Build.BRAND, ignoreCase = true) -> 67
                "OPPO".equals(Build.BRAND, ignoreCase = true) -> 68
                "vivo".equals(Build.BRAND, ignoreCase = true) -> 69
                "samsung".equals(Build.BRAND, ignoreCase = true) -> 70
                // 默认
                else -> 65
            }
        helper.userProfileViewModel.isSender = true

        // 进行传输协议
        val isTransConnectSuccess = FileTransferManager.startProtocol(helper.userProfileViewModel, true) {
            FileTransferManager.discoverUser(wifiModel.serverIp, true)
        }
        ApplicationUtils.logInfo("", "exe sender start protocol...isTransConnectSuccess:${isTransConnectSuccess}")
        when (isTransConnectSuccess) {
            0 -> {
                // Every flag is reset first and then isTransferActive is set last, so after this
                // block only isTransferActive is true.
                TransferGlobals.isTransferActive = false // 启动前初始化
                TransferGlobals.isReceiveMode = false // 启动前初始化
                TransferGlobals.isSlideFile = false // 启动前初始化
                TransferGlobals.isManualWifi = false // 启动前初始化
                TransferGlobals.currentUserProfile = null // 启动前初始化
                TransferGlobals.transferCount = 0 // 启动前初始化
                TransferGlobals.isTransferActive = true // 更新赋值

                val senderViewModel = helper.senderViewModel
                senderViewModel.wifiConnectModel = wifiModel

                // Connect analytics are logged only for app-initiated connections; other connect
                // types skip straight to the cleanup below.
                if (wifiModel.connectType == "app_connect") {

                    // An empty scan layout takes precedence over a non-zero error count when
                    // choosing the source page.
                    val pageFrom = when {
                        helper.senderViewModel.isShowNotDeviceLayout -> "scan_empty"
                        helper.connectRepository.connectErrorCount > 0 -> "wifi_connect_fail"
                        else -> "main_sender"
                    }
                    val connectType = helper.senderViewModel.connectType
                    val clickDeviceTime = helper.senderViewModel.clickDeviceTime
                    val startTime = SenderViewModel.startTime
                    val used: Long
                    // Connect types other than the two listed log no per-type event here.
                    when (connectType) {
                        "TYPE_CONNECT_DEVICE_ICON" -> {
                            // elapsedRealtime is monotonic, so the difference is immune to
                            // wall-clock changes; a click at 10000 ms reached at 12500 ms reports
                            // "2500".
                            used = SystemClock.elapsedRealtime() - clickDeviceTime
                            Analytics.logEvent("click_connect_success", LinkedHashMap<String, String>().apply {
                                put("used_time", "$used")
                            })
                        }
                        "TYPE_CONNECT_SCAN_QR_CODE" -> {
                            used = SystemClock.elapsedRealtime() - startTime
                            val connectModel = helper.connectRepository.connectErrorCount
                            Analytics.logEvent("scan_connect_success", LinkedHashMap<String, String>().apply {
                                put("used_time", "$used")
                                put("page_from", pageFrom)
                                // The error count is reported only when at least one connect
                                // attempt failed.
                                if (connectModel > 0) {
                                    put("c1", "$connectModel")
                                }
                            })
                        }
                    }

                    val connectTypeSuccess = helper.senderViewModel.connectType
                    val connectMode = when (connectTypeSuccess) {
                        "TYPE_CONNECT_DEVICE_ICON" -> "bluetooth"
                        "TYPE_CONNECT_SCAN_QR_CODE" -> "qrcode"
                        else -> ""
                    }
                    val startTimeSuccess = SenderViewModel.startTime
                    // Unlike the device-icon event above, this duration always counts from
                    // SenderViewModel.startTime, whatever the connect type.
                    val usedSuccess = SystemClock.elapsedRealtime() - startTimeSuccess
                    Analytics.logEvent("sender_connected_suc", LinkedHashMap<String, String>().apply {
                        put("used_time", "$usedSuccess")
                        put("c1", connectMode)
                    })

                }

                helper.protocolStarted = false

                // Clearing the field after unregistering keeps later code from unregistering the
                // same receiver twice.
                helper.wifiReceiver?.let {
                    ResourceUtils.getContext().unregisterReceiver(it)
                    helper.wifiReceiver = null
                }

                // 移除超时操作
                val timeoutTask = helper.timeoutTask
                // Removing the pending post before reposting keeps at most one copy queued and
                // restarts the 20 s from now; while reconnecting, the timeout is cancelled and not
                // rescheduled.
                timeoutTask.timedOut = false
                helper.mainHandler.removeCallbacks(timeoutTask)
                // 发送超时消息
                if (!helper.reconnecting) {
                    helper.mainHandler.postDelayed(timeoutTask, 20000L)
                }

            }
            1 -> {
                TransferGlobals.isTransferActive = false // 启动前初始化
                TransferGlobals.isReceiveMode = false // 启动前初始化
                TransferGlobals.isSlideFile = false // 启动前初始化
                TransferGlobals.isManualWifi = false // 启动前初始化
                TransferGlobals.currentUserProfile = null // 启动前初始化
                TransferGlobals.transferCount = 0 // 启动前初始化
                // After the reset, receive mode is the only flag set, and isTransferActive stays
                // false.
                TransferGlobals.isReceiveMode = true // 更新赋值
                helper.refreshLocalIp()
                helper.listener?.onConnectOther()
            }
            2 -> {
                // Discovers the receiver again at the address the Wi-Fi join gave.
                FileTransferManager.discoverUser(wifiModel.serverIp, true)
            }
        }
    }


}
