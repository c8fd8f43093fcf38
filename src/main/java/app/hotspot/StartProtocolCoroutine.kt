/*
 * Fills the helper's user profile with this device's identity and the sender role, then starts the
 * transfer protocol as sender and branches on its result. The lambda passed to startProtocol and
 * result 2 both trigger UDP user discovery against the helper's local IP. Result 1 puts the shared
 * transfer flags into receive and manual Wi-Fi mode, disconnects and calls onConnectOther. Result
 * 0 marks the transfer active and arms the timeout, and any other result does nothing.
 */
package app.hotspot

import android.os.Build
import app.transfer.FileTransferManager
import app.transfer.state.TransferGlobals
import app.util.AppHelper as ApplicationUtils
import com.elvino.transfer.helper.ConnectTransferHelper

internal suspend fun startProtocolCoroutine(helper: ConnectTransferHelper) {
    helper.userProfileViewModel.fromSid = ApplicationUtils.getIspProvider()
    helper.userProfileViewModel.fromDid = ApplicationUtils.getDid()
    helper.userProfileViewModel.username = ApplicationUtils.getUserName()//本机信息
    // Five brand strings, compared ignoring case, map to 66 through 70, and any other brand gets
    // 65.
    helper.userProfileViewModel.avatarType = when {
        Build.BRAND.equals("Huawei", ignoreCase = true) -> 66
        Build.BRAND.equals("Xiaomi", ignoreCase = true) -> 67
        Build.BRAND.equals("OPPO", ignoreCase = true) -> 68
        Build.BRAND.equals("vivo", ignoreCase = true) -> 69
        Build.BRAND.equals("samsung", ignoreCase = true) -> 70
        else -> 65
    }//本机信息
    helper.userProfileViewModel.sender = true//本机发送者角色
    when (
        FileTransferManager.startProtocol(
            userProfileViewModel = helper.userProfileViewModel,
            isSender = true
        ) {
            FileTransferManager.discoverUser(serverIp = helper.localIp, discoverUDP = true)
        }
    ) {
        1 -> {
            //重置传输状态
            TransferGlobals.isTransferActive = false
            TransferGlobals.isReceiveMode = false
            TransferGlobals.isSlideFile = false
            TransferGlobals.isManualWifi = false
            TransferGlobals.currentUserProfile = null
            TransferGlobals.transferCount = 0
            TransferGlobals.isReceiveMode = true
            TransferGlobals.isManualWifi = true
            helper.connectRepository.disconnect()
            helper.listener?.onConnectOther()
        }
        0 -> {
            //重置传输状态
            TransferGlobals.isTransferActive = false
            TransferGlobals.isReceiveMode = false
            TransferGlobals.isSlideFile = false
            TransferGlobals.isManualWifi = false
            TransferGlobals.currentUserProfile = null
            TransferGlobals.transferCount = 0
            TransferGlobals.isManualWifi = true
            TransferGlobals.isTransferActive = true
            helper.protocolStarted = true
            helper.timeoutTask.timedOut = false
            // The pending timeout is removed before being posted again, so at most one is queued;
            // while reconnecting it is not re-armed, and otherwise it fires after 20000 ms.
            helper.mainHandler.removeCallbacks(helper.timeoutTask)//移除超时消息
            if (!helper.reconnecting) {
                helper.mainHandler.postDelayed(helper.timeoutTask, 20000L)
            }
        }
        2 -> {
            FileTransferManager.discoverUser(serverIp = helper.localIp, discoverUDP = true)
        }
    }
}
