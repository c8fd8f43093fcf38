/*
 * Prepares a sender's device in order: camera permission, then Wi-Fi, then Bluetooth, then the
 * location check, ending with settingListener's success callback. recheckPermissions starts the
 * chain. While the camera request is pending, permissionListener resumes the chain with checkWlan.
 * On Android 10 and later with Wi-Fi off, the chain pauses until wifiResultLauncher's result runs
 * the remaining steps. The disabled flag halts each step, including late callbacks.
 */
package app.hotspot

import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.permission.PermissionState
import app.permission.PermissionStateListener
import app.util.AppHelper
import app.wifi.WifiControllerFacade
import com.elvino.transfer.dialog.CustomDialog
import com.dorverel.share.transfer.R
import unnamed.PanelClickListener

class SenderSettingHelper(private val fragment: Fragment) {
    private val permissionChecker = CameraPermissionHelper(fragment)
    var settingListener: SenderSettingListener? = null
    var disabled = false

    private val permissionListener: PermissionStateListener =
        object : PermissionStateListener {
            // Any reported state, granted or not, continues to the Wi-Fi step.
            override fun onPermissionStateChanged(permissionState: PermissionState) {
                checkWlan()
            }
        }

    private val wifiResultLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        AppHelper.logDebug("SenderSettingOptHelper", "wifiResultLauncher called...")
        // Continues without checking Wi-Fi again, so the chain goes on even if Wi-Fi stayed off.
        checkBluetooth()
        checkLocationPermission()
    }

    @JvmField
    val locationResultLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        AppHelper.logDebug("SenderSettingOptHelper", "locationLauncher called...")
        checkSettingLaunchSuccess()
    }

    fun checkBluetooth() {
        if (disabled) {
            return
        }
        AppHelper.logDebug("SenderSettingOptHelper", "checkBluetooth called...")
        if (!WifiControllerFacade.isBluetoothEnabled()) {
            WifiControllerFacade.setBluetoothEnabled(true)
        }
    }

    fun checkWlan() {
        if (disabled) {
            return
        }
        var isWifiOpen = false
        if (!disabled) {
            AppHelper.logDebug("SenderSettingOptHelper", "checkWLAN called...")
            isWifiOpen = WifiControllerFacade.isWifiEnabled()
            if (!isWifiOpen) {
                WifiControllerFacade.setWifiEnabled(true, wifiResultLauncher)
            }
        }

        // Example: on Android 9 with Wi-Fi off, setWifiEnabled is called and the chain goes on at
        // once; on Android 10 or later it stops here and continues from wifiResultLauncher.
        if (isWifiOpen || android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            checkBluetooth()
            checkLocationPermission()
        }
    }

    fun checkLocationPermission() {
        if (disabled) {
            return
        }
        AppHelper.logDebug("SenderSettingOptHelper", "checkLocationPermission called...")
        // Gated by isMarshmallowOrLater, not by isOreoOrLater as in ReceiveSettingHelper.
        if (WifiControllerFacade.isLocationEnabled() || !WifiControllerFacade.isMarshmallowOrLater()) {
            checkSettingLaunchSuccess()
        } else {
            if (!disabled) {
                val dialog = CustomDialog.newInstance(
                    R.string.open_location,
                    R.string.open_location_content,
                    R.string.submit,
                    R.string.cancel,
                    { PanelClickListener(1, this).onClick(it.view) },
                    { PanelClickListener(2, this).onClick(it.view) }
                )

                // The submit button opens the location settings; cancelling goes on, as the cancel
                // button does.
                dialog.setOnCancelListener {
                    checkSettingLaunchSuccess()
                }
                dialog.show(fragment.childFragmentManager, "ShowSenderSettingLocationDialog")
            }
        }
    }

    fun checkSettingLaunchSuccess() {
        if (disabled) {
            return
        }
        AppHelper.logDebug("SenderSettingOptHelper", "checkSettingLaunchSuccess called...")
        settingListener?.onSettingLaunchSuccess()
    }

    fun recheckPermissions() {
        if (disabled) {
            return
        }

        // A true result continues directly; otherwise the chain waits for permissionListener.
        if(permissionChecker.checkCameraPermission(permissionListener)) {
            checkWlan()
        }
    }

    interface SenderSettingListener {
        fun onSettingLaunchSuccess()
    }
}
