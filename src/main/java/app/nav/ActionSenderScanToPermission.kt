/*
 * Navigation directions for action_sender_scan_to_permission, carrying type and state strings.
 * getArguments builds a new Bundle keyed by the property names on each call.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

data class ActionSenderScanToPermission(
    val type: String,
    val state: String,
) : NavDirections {
    override fun getArguments(): Bundle {
        return Bundle().apply {
            putString("type", type)
            putString("state", state)
        }

    }

    override fun getActionId(): Int {
        return R.id.action_sender_scan_to_permission
    }

}
