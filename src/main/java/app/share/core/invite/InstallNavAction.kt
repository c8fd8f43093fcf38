package app.share.core.invite

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

/** From the invite page to the permission page, with the page type and state. */
data class InstallNavAction(val type: String, val state: String) : NavDirections {
    override fun getActionId(): Int = R.id.action_invite_install_to_permission

    override fun getArguments(): Bundle = Bundle().apply {
        putString("type", type)
        putString("state", state)
    }
}
