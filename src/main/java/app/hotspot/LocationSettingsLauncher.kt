/*
 * Opens the system location settings through the given launcher. Returns true when some activity
 * can handle that intent and false otherwise; a null launcher still returns true without
 * launching. @file:JvmName exposes the function to Java as
 * LocationSettingsLauncher.launchLocationSettings.
 */
@file:JvmName("LocationSettingsLauncher")

package app.hotspot

import android.content.Intent
import android.provider.Settings

import androidx.activity.result.ActivityResultLauncher

import app.util.ResourceUtils

fun launchLocationSettings(launcher: ActivityResultLauncher<Intent>?): Boolean {

    val settingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    return if (settingsIntent.resolveActivity(ResourceUtils.appContext().packageManager) != null) {
        launcher?.launch(settingsIntent)
        true
    } else {
        false
    }
}
