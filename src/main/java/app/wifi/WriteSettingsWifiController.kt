/*
 * Adds WRITE_SETTINGS handling: the permission check goes to PermissionChecker2, and on API 23 and
 * above the system page for granting it opens for this app, if it resolves and a launcher exists.
 */
package app.wifi

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import app.util.PermissionChecker2
import app.util.ResourceUtils

open class WriteSettingsWifiController : BaseWifiController() {
    override fun canWriteSettings(): Boolean{
        return PermissionChecker2.canWriteSettings()
    }

    override fun openWriteSettings(launcher: ActivityResultLauncher<Intent>?){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            // The package: URI scopes the settings page to this app.
            intent.data = Uri.parse("package:${ResourceUtils.appContext().packageName}")
            if (intent.resolveActivity(context.packageManager) != null && launcher != null) {
                launcher.launch(intent)
            }
        }
    }
}
