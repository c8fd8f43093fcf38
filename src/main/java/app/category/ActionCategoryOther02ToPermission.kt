/*
 * Navigation directions for action_category_other02_to_permission that pass the type and state
 * strings in a Bundle. The destination has to read them under these same keys.
 */
package app.category

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

data class ActionCategoryOther02ToPermission(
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
        return R.id.action_category_other02_to_permission
    }

}
