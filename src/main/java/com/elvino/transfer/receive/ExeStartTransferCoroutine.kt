package com.elvino.transfer.receive

import android.net.wifi.WifiConfiguration
import android.os.Build
import app.log.AppLogger
import app.transfer.state.TransferGlobals
import app.transfer.FileTransferManager
import app.util.AppHelper as ApplicationUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ExeStartTransferCoroutine
    (private val fragment: ReceiveFragment, private val configuration: WifiConfiguration) {

        fun run(scope: CoroutineScope) {
            scope.launch(Dispatchers.IO) {
                // Waits one second on the IO dispatcher, then runs the protocol on Main.
                delay(1000)
                launch(Dispatchers.Main) {
                    AppLogger.defaultLogger.log(tag = "", message = "exe receive start protocol...")
                    fragment.userProfileViewModel.fromSid = ApplicationUtils.getIspProvider()
                    fragment.userProfileViewModel.fromDid = ApplicationUtils.getDid()
                    fragment.userProfileViewModel.username = ApplicationUtils.getUserName()

                    // Avatar type is derived from the device brand
                    val brand = Build.BRAND
                    // Brand matching ignores case: five listed brands map to 66 through 69 and 70,
                    // and every other brand gets 65.
                    fragment.userProfileViewModel.avatarType =
                        if ("Huawei".equals(brand, ignoreCase = true)) 66
                        else if ("Xiaomi".equals(brand, ignoreCase = true)) 67
                        else if ("OPPO".equals(brand, ignoreCase = true)) 68
                        else if ("vivo".equals(brand, ignoreCase = true)) 69
                        else if ("samsung".equals(brand, ignoreCase = true)) 70
                        else 65

                    // Marks this side as receiving before startProtocol reads the profile.
                    fragment.userProfileViewModel.sender = false
                    val result = FileTransferManager.startProtocol(
                        fragment.userProfileViewModel,
                        false
                    ) { FileTransferManager.discoverUser("", false) }

                    // Logs the timestamp and the raw result code, for example
                    // "...isTransConnectSuccess:1".
                    fragment.updateDebugStatusLog(
                        AppLogger.defaultLogger.formatTimestamp(System.currentTimeMillis()) + "isTransConnectSuccess:" + result
                    )

                    // Reset the transfer state, then record the outcome
                    when (result) {
                        // Clears all globals, then sets transferActive back to true, so only that
                        // flag ends up set; then applies the Wi-Fi config.
                        0 -> {
                            TransferGlobals.isTransferActive = false
                            TransferGlobals.isReceiveMode = false
                            TransferGlobals.isSlideFile = false
                            TransferGlobals.isManualWifi = false
                            TransferGlobals.currentUserProfile = null
                            TransferGlobals.transferCount = 0
                            TransferGlobals.isTransferActive = true
                            fragment.updateWifiConfig(configuration)
                        }
                        // Same reset, but receiveMode is the only flag left set, and the protocol
                        // failure is shown.
                        1 -> {
                            TransferGlobals.isTransferActive = false
                            TransferGlobals.isReceiveMode = false
                            TransferGlobals.isSlideFile = false
                            TransferGlobals.isManualWifi = false
                            TransferGlobals.currentUserProfile = null
                            TransferGlobals.transferCount = 0
                            TransferGlobals.isReceiveMode = true
                            fragment.showCreateReceiveFail("PROTOCOL_FAIL")
                        }
                        // Applies the config without resetting globals; any other result is
                        // ignored.
                        2 -> fragment.updateWifiConfig(configuration)
                    }
                }
            }
        }
}
