/*
 * Navigation directions for action_sender_scan_to_invite_install. They pass a single string, and
 * the destination must read it under the "from" key of the argument Bundle.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

data class ActionSenderScanToInviteInstall(
    val from: String,
) : NavDirections {
    override fun getArguments(): Bundle {
        return Bundle().apply {
            putString("from", from)
        }

    }

    override fun getActionId(): Int {
        return R.id.action_sender_scan_to_invite_install
    }

}
