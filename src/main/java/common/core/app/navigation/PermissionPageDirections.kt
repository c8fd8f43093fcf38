package common.core.app.navigation

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

/** From search to the permission page, with its type and state. */
data class PermissionPageDirections(val type: String, val state: String) : NavDirections {
    override fun getActionId(): Int = R.id.action_search_to_permission

    override fun getArguments(): Bundle = Bundle().apply {
        putString("type", type)
        putString("state", state)
    }
}
