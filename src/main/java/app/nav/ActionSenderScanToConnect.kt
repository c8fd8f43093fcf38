/*
 * Navigation directions for action_sender_scan_to_connect. They carry only the type string, which
 * the destination must read under the "type" key.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

data class ActionSenderScanToConnect(
    val type: String,
) : NavDirections {
    override fun getArguments(): Bundle {
        return Bundle().apply {
            putString("type", type)
        }

    }

    override fun getActionId(): Int {
        return R.id.action_sender_scan_to_connect
    }

}
