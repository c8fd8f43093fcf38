package app.transfer.state

import android.os.SystemClock
import app.hotspot.WifiConnectHelper
import app.transfer.udp.AppConstants
import app.util.AppHelper
import app.util.Analytics.EventTracker
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.sender.viewmodel.SenderViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EnterTransferPageStatistic(
    private val scope: CoroutineScope,
    private val files: List<BaseFile>
) {
    fun handleEnterTransferPage() {
        // Runs on the IO dispatcher and tracks nothing when no current profile is set.
        scope.launch(Dispatchers.IO) {
            TransferGlobals.currentUserProfile?.let { profile ->
                val photoSize = files.count { it.fileType == 3 }
                val appSize = files.count { it.fileType == 0 }
                val audioSize = files.count { it.fileType == 1 }
                val videoSize = files.count { it.fileType == 2 }
                val docSize = files.count { it.fileType == 4 }

                val endTime = SystemClock.elapsedRealtime()
                // Milliseconds since SenderViewModel.startTime, e.g. start 10000 and end 12500
                // give 2500.
                val costTime = endTime - SenderViewModel.startTime
                AppHelper.logDebug("TransferProcessStatisticHelper", "enterTransferPage Statistic called...")
                val hasFlag = WifiConnectHelper.getInstance().isPendingFlag
                // Either the global flag or a pending Wi-Fi connect marks the session as manual.
                val isManual = TransferGlobals.isManualWifi || hasFlag

                val count = TransferGlobals.transferCount
                EventTracker.track("page_view", mutableMapOf<String, String>().apply {
                    put("act", if (isManual) "transfer_manual_wifi" else "transfer")
                    put("c1", photoSize.toString())
                    put("c2", appSize.toString())
                    put("c3", audioSize.toString())
                    put("c4", videoSize.toString())
                    put("ext0", docSize.toString())
                    put("ext1", count.toString())
                    put("extra_ext0", costTime.toString())
                    put("total_num", profile.sessionId)
                    put("pic_num", profile.deviceId)
                    put("video_num", profile.transferId)
                    put("orderid", AppConstants.orderId)
                    put("source_path", AppConstants.sourcePath.toString())
                })
            }
        }
    }
}
