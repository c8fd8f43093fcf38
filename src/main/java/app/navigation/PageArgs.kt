package app.navigation

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

/** From the companion app's files to the permission page, with its type and state. */
data class PageArgs(val type: String, val state: String) : NavDirections {
    override fun getActionId(): Int = R.id.action_category_other01_to_permission

    override fun getArguments(): Bundle = Bundle().apply {
        putString("type", type)
        putString("state", state)
    }
}
