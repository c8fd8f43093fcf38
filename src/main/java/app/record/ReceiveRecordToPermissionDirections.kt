/*
 * Navigation action to the permission screen that passes type and state as string arguments and
 * compares by those two values.
 */
package app.record

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

class ReceiveRecordToPermissionDirections(val type: String, val state: String) : NavDirections {
    /**
     * A new Bundle is built on each call.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("type", this.type)
        result.putString("state", this.state)
        return result
    }

    override fun getActionId(): Int {
        return R.id.action_receive_record_to_permission
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReceiveRecordToPermissionDirections) return false
        return this.type == other.type && this.state == other.state
    }

    override fun hashCode(): Int {
        // Mirrors equals, which uses the same fields: type "x" and state "y" hash to 31 * 120 +
        // 121, which is 3841.
        var result = type.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    override fun toString(): String {
        return "ActionReceiveRecordToPermission(type=" + this.type + ", state=" + this.state + ")"
    }
}
