package app.util

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import android.os.Build
import android.provider.Settings

/** Intents that open system settings screens. */
object SettingsIntents {

    /** The Wi-Fi panel (Android 10 on), else the Wi-Fi settings. */
    @JvmStatic
    fun panelIntent(): Intent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Intent(Settings.Panel.ACTION_WIFI)
        else Intent(Settings.ACTION_WIFI_SETTINGS)

    /** This app's details page in the system settings. */
    @JvmStatic
    fun appSettingsIntent(): Intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", ResourceUtils.getContext().packageName, null)
    )

    /** Opens this app's details page in the system settings. */
    @JvmStatic
    fun openSettingsAppDetails(launcher: ActivityResultLauncher<Intent>?) {
        val context = ResourceUtils.getContext()
        val intent = appSettingsIntent()
        if (launcher != null) launcher.launch(intent) else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
