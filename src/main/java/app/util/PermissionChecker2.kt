package app.util

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.common.CommonEnv
import app.permission.PermissionState

/** Runtime permission checks for the app's context. */
object PermissionChecker2 {

    @JvmStatic
    fun allGranted(permissions: Array<String>): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(CommonEnv.context, it) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun checkPermissions(permissions: Array<String>): Boolean = allGranted(permissions)

    @JvmStatic
    fun hasPermissions(permissions: Array<String>): Boolean = allGranted(permissions)

    @JvmStatic
    fun hasPermissions(context: android.content.Context, permissions: Array<String>): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Whether the app may change system settings (needed to switch the hotspot on Android 6). */
    @JvmStatic
    fun canWriteSettings(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(CommonEnv.context)

    @JvmStatic
    fun hasSettingPermission(): Boolean = canWriteSettings()

    /**
     * The outcome of a request: granted when all were granted; permanently denied when one was
     * refused and Android will no longer ask; denied otherwise.
     */
    @JvmStatic
    fun checkPermissionResult(activity: Activity, permissions: Array<String>, result: Map<String, Boolean>): PermissionState =
        when {
            permissions.all { result[it] == true || allGranted(arrayOf(it)) } -> PermissionState.GRANTED
            permissions.any { result[it] == false && !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                PermissionState.PERMANENTLY_DENIED
            else -> PermissionState.DENIED
        }

    @JvmStatic
    fun getPermissionState(activity: Activity, permissions: Array<String>, result: Map<String, Boolean>): PermissionState =
        checkPermissionResult(activity, permissions, result)
}
