/*
 * Navigation action to the help screen that carries isHasInviteButton and from as Bundle
 * arguments, with value equality so two directions with the same pair compare and hash alike.
 */
package app.record

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

class ReceiveRecordToHelpDirections(val isHasInviteButton: Boolean, val from: String) :
    NavDirections {
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putBoolean("isHasInviteButton", this.isHasInviteButton)
        result.putString("from", this.from)
        return result
    }

    override fun getActionId(): Int {
        return R.id.action_receive_record_to_help
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReceiveRecordToHelpDirections) return false
        return this.isHasInviteButton == other.isHasInviteButton && this.from == other.from
    }

    override fun hashCode(): Int {
        // Equal objects hash equally since both methods use the same two fields; e.g. true and "a"
        // give 31 * 1 + "a".hashCode(), which is 128.
        var result = if (isHasInviteButton) 1 else 0
        result = 31 * result + from.hashCode()
        return result
    }

    override fun toString(): String {
        return "ActionReceiveRecordToHelp(isHasInviteButton=" + this.isHasInviteButton + ", from=" + this.from + ")"
    }
}
