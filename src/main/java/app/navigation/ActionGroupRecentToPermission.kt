/*
 * Navigation directions for action_group_recent_to_permission, passing type and state as string
 * arguments. equals and hashCode both cover the two strings, so instances with the same values
 * compare equal and hash alike.
 */
package app.navigation

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

class ActionGroupRecentToPermission(val type:String, val state:String):NavDirections{

    override fun getActionId(): Int {
        return R.id.action_group_recent_to_permission
    }

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("type",this.type)
        result.putString("state",this.state)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionGroupRecentToPermission) return false
        if (type != other.type || state != other.state) return false

        return true
    }

    /**
     * Combines the type hash and then the state hash with the usual 31 multiplier, which keeps it
     * consistent with equals.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }


    override fun toString(): String {
        return "ActionGroupRecentToPermission(type=$type, state=$state)"
    }


}
