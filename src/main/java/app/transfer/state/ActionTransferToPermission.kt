/*
 * Navigation directions to the permission screen that pass type and state as string arguments.
 * Equality and hashing use both fields, so instances with equal values compare equal; the hash is
 * 31 × type.hashCode() + state.hashCode(), so hashes 1 and 2 give 33.
 */
package app.transfer.state

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

class ActionTransferToPermission(
    val type: String,
    val state: String
) : NavDirections {
    override fun getActionId(): Int = R.id.action_transfer_to_permission

    override fun getArguments(): Bundle = Bundle().apply {
            putString("type", this@ActionTransferToPermission.type)
            putString("state", this@ActionTransferToPermission.state)
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionTransferToPermission) return false
        if (type != other.type) return false
        if (state != other.state) return false
        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    override fun toString(): String {
        return "ActionTransferToPermission(type=$type, state=$state)"
    }
}
