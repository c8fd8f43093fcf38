package app.util

import android.content.Intent
import android.os.Build
import android.provider.Settings

/** Intents that open system settings screens. */
object SettingsIntents {

    /** The Wi-Fi panel (Android 10 on), else the Wi-Fi settings. */
    @JvmStatic
    fun panelIntent(): Intent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Intent(Settings.Panel.ACTION_WIFI)
        else Intent(Settings.ACTION_WIFI_SETTINGS)
}
