/*
 * Navigation direction that the action id resolves to its destination, passing type and state as
 * Bundle strings under the keys "type" and "state".
 */
package app.nav.direction

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dorverel.share.transfer.R

data class ActionFileManVideoToPermission(
  val type: String,
  val state: String
) : NavDirections {
  override fun getActionId(): Int = R.id.action_file_man_video_to_permission

  override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("type", this.type)
      result.putString("state", this.state)
      return result
    }
}
