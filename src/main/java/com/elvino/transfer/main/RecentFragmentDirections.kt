/*
 * Holds Recent's single action, to the permission page, which passes its type and state as strings
 * under the keys "type" and "state"; the data class is public and built directly.
 */
package com.elvino.transfer.main

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

/** Recent's navigation actions (res/xml/nav_main.xml), written by hand like HomeFragmentDirections. */
class RecentFragmentDirections private constructor() {

    data class ActionRecentToPermission(val type: String, val state: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_recent_to_permission
        override fun getArguments(): Bundle = Bundle().apply {
            putString("type", type)
            putString("state", state)
        }
    }
}
