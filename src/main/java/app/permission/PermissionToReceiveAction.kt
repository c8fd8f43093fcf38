/*
 * Navigation directions for action_permission_to_receive, with type and state as string arguments
 * placed in a new Bundle on each getArguments call. It has the same shape as
 * PermissionToSenderAction, and only the action id and the toString label differ.
 */
package app.permission

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

class PermissionToReceiveAction(
  val type: String,
  val state: String
) : NavDirections {
  override fun getActionId(): Int = R.id.action_permission_to_receive

  override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("type", type)
      result.putString("state", state)
      return result
    }

  /**
   * Two actions are equal only when both type and state match, which agrees with hashCode below,
   * so they behave correctly as set or map keys.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if(other?.javaClass != javaClass) return false

    other as PermissionToReceiveAction

    if(type != other.type) return false
    if(state != other.state) return false

    return true
  }

  override fun hashCode(): Int {
    var result = type.hashCode()
    result = 31 * result + state.hashCode()
    return result
  }

  override fun toString(): String {
    return "ActionPermissionToReceive(type=$type, state=$state)"
  }
}
