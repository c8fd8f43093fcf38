/*
 * Requests the camera permission on behalf of a fragment and reports the outcome through a
 * listener. Both result launchers are registered in init, so the helper must be constructed while
 * the fragment is still being initialized, as AndroidX requires for registerForActivityResult.
 * checkCameraPermission answers synchronously when the permission is already held. Otherwise it
 * stores the listener, launches the system request once the fragment is resumed, and the
 * permission launcher's callback later passes the computed state to that listener. A
 * settings-screen result is simply forwarded to appDetailCallback.
 */
package app.hotspot

import android.Manifest
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.permission.PermissionStateListener
import app.util.AppHelper as ApplicationUtils
import app.util.PermissionChecker2
import app.util.ResourceUtils

class CameraPermissionHelper(val fragment: Fragment) {
    val permissions = arrayOf(Manifest.permission.CAMERA)

    val permissionLauncher: ActivityResultLauncher<Array<String>>

    val appDetailLauncher: ActivityResultLauncher<Intent>

    var callback: PermissionStateListener? = null

    var appDetailCallback: ActivityResultCallback<ActivityResult>? = null

    init {
        // init permission state callback from this caller fragment context.
        permissionLauncher = fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val permissionState = PermissionChecker2.getPermissionState(fragment.requireActivity(), permissions, result)
            ApplicationUtils.logDebug("CameraPermissionHelper", "onPermissionStateCallback called... permissionState:$permissionState")
            callback?.onPermissionStateChanged(permissionState)
        }

        // init app detail setting callback from this caller fragment context.
        appDetailLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            ApplicationUtils.logDebug("CameraPermissionHelper", "appDetailSettingCallback called...")
            appDetailCallback?.onActivityResult(it)
        }
    }

    /**
     * Returns true immediately if the permission is held, and the listener is then never called; a
     * false return means the answer will arrive later through the listener.
     */
    fun checkCameraPermission(listener: PermissionStateListener?): Boolean {
        val launcher = permissionLauncher
        // check permission.
        val granted = PermissionChecker2.hasPermissions(ResourceUtils.getContext(), permissions)
        if (!granted) {
            // The listener is replaced only on the request path, so an earlier listener remains
            // set after a granted check.
            callback = listener

            // The launch is deferred until the fragment is resumed, so a check made during
            // creation does not launch the request before the fragment is visible.
            fragment.lifecycleScope.launchWhenResumed {
                launcher.launch(permissions)
            }
        }
        return granted
    }
}
