package app.navigation

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

/** From the media viewer to the permission page, with its type and state. */
data class ToPermissionDirections(val type: String, val state: String) : NavDirections {
    override fun getActionId(): Int = R.id.action_media_detail_to_permission

    override fun getArguments(): Bundle = Bundle().apply {
        putString("type", type)
        putString("state", state)
    }
}
