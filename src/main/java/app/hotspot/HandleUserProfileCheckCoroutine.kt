/*
 * Once the transfer protocol is running and no Wi-Fi connection is in progress, notifies the
 * helper's callback that connecting has stopped. Before that it logs manual-connect and transfer
 * page-view events, and it copies protocolStarted into restored. Without a callback, nothing
 * happens at all.
 */
package app.hotspot

import com.elvino.transfer.helper.ConnectTransferHelper
import app.transfer.FileTransferManager
import app.util.Analytics
import java.util.LinkedHashMap

class HandleUserProfileCheckCoroutine(private val helper: ConnectTransferHelper) {

    fun run() {
        if ((FileTransferManager.isProtocolStarted) && !WifiConnectHelper.getInstance().isConnecting()) {
            val connectListener = helper.callback
            if (connectListener != null) {

                val connectModel = ConnectTransferHelper.connectModel
                if (connectModel?.connectType == "manual_connect") {
                    Analytics.logEvent("manual_connect_transfer", null)
                }

                // restored mirrors protocolStarted at this moment, and the page-view event is
                // logged only when it is true.
                helper.restored = helper.protocolStarted
                if (helper.restored) {
                    Analytics.logPageEvent("page_view", "transfer", LinkedHashMap<String, String>().apply { put("page_from", "send_hotspot_suc") })
                }

                connectListener.onStopped()
            }
        }
    }

}
