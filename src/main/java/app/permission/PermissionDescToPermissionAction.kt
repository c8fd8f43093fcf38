/*
 * Navigation directions for action_permission_desc_to_permission, carrying type and state as
 * string arguments. Each getArguments call builds a new Bundle under the keys "type" and "state".
 * Equality and hash use both values, so two actions with the same pair are interchangeable.
 */
package app.permission

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

class PermissionDescToPermissionAction(
  val type: String,
  val state: String
) : NavDirections {
  override fun getActionId(): Int = R.id.action_permission_desc_to_permission

  override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("type", type)
      result.putString("state", state)
      return result
    }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if(other?.javaClass != javaClass) return false

    other as PermissionDescToPermissionAction

    if(type != other.type) return false
    if(state != other.state) return false

    return true
  }

  override fun hashCode(): Int {
    var result = type.hashCode()
    // The multiplier of 31 makes the order matter, so swapping type and state usually gives a
    // different hash.
    result = 31 * result + state.hashCode()
    return result
  }

  override fun toString(): String {
    return "ActionPermissionDescToPermission(type=$type, state=$state)"
  }
}
