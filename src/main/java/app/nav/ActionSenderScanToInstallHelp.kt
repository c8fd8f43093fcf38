/*
 * Navigation directions for action_sender_scan_to_install_help. The flag is stored with putBoolean
 * and from with putString, so the destination must read each with the matching type and the same
 * key.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

data class ActionSenderScanToInstallHelp(
    val isHasInviteButton: Boolean,
    val from: String,
) : NavDirections {
    override fun getArguments(): Bundle {
        return Bundle().apply {
            putBoolean("isHasInviteButton", isHasInviteButton)
            putString("from", from)
        }

    }

    override fun getActionId(): Int {
        return R.id.action_sender_scan_to_install_help
    }

}
