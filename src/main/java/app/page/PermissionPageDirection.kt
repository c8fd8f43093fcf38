package app.page

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

/** From the picker to the permission page, with the page type and state ("type", "state"). */
data class PermissionPageDirection(val type: String, val state: String) : NavDirections {
    override fun getActionId(): Int = R.id.action_main_to_permission

    override fun getArguments(): Bundle = Bundle().apply {
        putString("type", type)
        putString("state", state)
    }
}
