/*
 * On Android 10 (Q) and above Wi‑Fi toggling only opens the system Wi‑Fi panel and ignores the
 * enable flag; the result is false in every branch, whether or not the panel launched or a
 * launcher was supplied.
 */
package app.wifi

import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher

open class PanelWifiController : TetherWifiController() {
  override fun setWifiEnabled(enable: Boolean, launcher: ActivityResultLauncher<Intent>?): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
      launcher?.let {
        val intent = Intent(Settings.Panel.ACTION_WIFI)
        if (intent.resolveActivity(context.packageManager) != null) {
          it.launch(intent)
        }
      } ?: return false
    }
    return false
  }
}
