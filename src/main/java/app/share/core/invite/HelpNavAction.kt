/*
 * Navigation directions for action_invite_install_to_help. The argument Bundle carries both
 * constructor values under keys spelled exactly like the properties.
 */
package app.share.core.invite

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

/** From the invite page to the install help page. */
data class HelpNavAction(val isHasInviteButton: Boolean, val from: String) : NavDirections {
    override fun getActionId(): Int = R.id.action_invite_install_to_help

    override fun getArguments(): Bundle = Bundle().apply {
        putBoolean("isHasInviteButton", isHasInviteButton)
        putString("from", from)
    }
}
