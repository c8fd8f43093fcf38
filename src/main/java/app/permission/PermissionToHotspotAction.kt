/*
 * Navigation directions for action_permission_to_hotspot_share_apk_one, carrying a single string
 * argument under the key "from". equals and hashCode depend only on from, and each getArguments
 * call returns a new Bundle.
 */
package app.permission

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

class PermissionToHotspotAction(
  val from: String
) : NavDirections {
  override fun getActionId(): Int = R.id.action_permission_to_hotspot_share_apk_one

  override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("from", from)
      return result
    }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if(other?.javaClass != javaClass) return false

    other as PermissionToHotspotAction

    if(from != other.from) return false

    return true
  }

  override fun hashCode(): Int {
    // With one field the hash is simply the hash of from, which stays consistent with equals.
    var result = from.hashCode()
    return result
  }

  override fun toString(): String {
    return "ActionPermissionToHotspotShareApkOne(from=$from)"
  }
}
