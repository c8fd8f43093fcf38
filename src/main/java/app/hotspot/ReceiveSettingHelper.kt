/*
 * Walks a receiver through device settings in a fixed order: Bluetooth is switched on if it is
 * off, then comes the write-settings step, then the location step, and finally settingListener
 * hears of success. Each step either passes straight to the next or shows a dialog. Cancelling
 * that dialog, or returning from a launched settings activity, moves the chain forward. Setting
 * disabled stops the chain at whichever step it reaches next, including callbacks that arrive
 * later.
 */
package app.hotspot

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.util.AppHelper
import app.wifi.WifiControllerFacade
import com.elvino.transfer.dialog.CustomDialog
import com.dorverel.share.transfer.R
import unnamed.ControllerClickListener
import unnamed.PickerClickListener

class ReceiveSettingHelper(private val fragment: Fragment) {
    var settingListener: ReceiveSettingListener? = null
    var disabled = false

    /**
     * Returning from an activity launched here resumes the chain; this launcher leads to success
     * and writeSettingLauncher leads back to the location step.
     */
    @JvmField
    val locationLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        AppHelper.logDebug("ReceiveSettingOptHelper", "locationLauncher called...")
        checkSettingLaunchSuccess()
    }

    @JvmField
    val writeSettingLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        AppHelper.logDebug("ReceiveSettingOptHelper", "writeSettingLauncher called...")
        checkLocationPermission()
    }

    fun checkLocationPermission() {
        if (disabled) {
            return
        }
        AppHelper.logDebug("ReceiveSettingOptHelper", "checkLocationPermission called...")
        // The location dialog appears only when location is off and isOreoOrLater is true;
        // otherwise the step passes straight on.
        if (WifiControllerFacade.isLocationEnabled() || !WifiControllerFacade.isOreoOrLater()) {
            checkSettingLaunchSuccess()
        } else {
            if (!disabled) {
                val dialog = CustomDialog.newInstance(
                    R.string.open_location,
                    R.string.open_location_content,
                    R.string.submit,
                    R.string.cancel,
                    { ControllerClickListener(1, this).onClick(it.view) },
                    { ControllerClickListener(2, this).onClick(it.view) }
                )

                // Cancelling still reports success, so location being off does not block the
                // receive setup.
                dialog.setOnCancelListener {
                    checkSettingLaunchSuccess()
                }
                dialog.show(fragment.childFragmentManager, "ShowLocationReceiveSettingDialog")
            }
        }
    }

    fun checkSettingLaunchSuccess() {
        if (disabled) {
            return
        }

        AppHelper.logDebug("ReceiveSettingOptHelper", "checkSettingLaunchSuccess called...")
        // With no listener set, the chain ends silently.
        settingListener?.onSettingLaunchSuccess()
    }

    fun checkBluetoothAndWriteSettings() {
        if (!disabled) {
            AppHelper.logDebug("ReceiveSettingOptHelper", "checkBluetooth called...")
            // Bluetooth is switched on without a dialog, and the next step runs right after the
            // call.
            if (!WifiControllerFacade.isBluetoothEnabled()) {
                WifiControllerFacade.setBluetoothEnabled(true)
            }
        }

        if (!disabled) {
            AppHelper.logDebug("ReceiveSettingOptHelper", "checkSystemWriteSetting called...")
            // The write-settings dialog is shown only when canWriteSettings is false and
            // isMarshmallowOnly is true; in every other case the flow goes straight to location.
            if (WifiControllerFacade.canWriteSettings() || !WifiControllerFacade.isMarshmallowOnly()) {
                checkLocationPermission()
            } else {
                if (!disabled) {
                    val dialog = CustomDialog.newInstance(
                        R.string.open_write_setting,
                        R.string.open_write_setting_content,
                        R.string.submit,
                        R.string.cancel,
                        { PickerClickListener(1, this).onClick(it.view) },
                        { PickerClickListener(2, this).onClick(it.view) }
                    )

                    // Cancelling moves on to the location step, as the cancel button does.
                    dialog.setOnCancelListener {
                        checkLocationPermission()
                    }

                    dialog.show(
                        fragment.childFragmentManager, "ShowReceiveSystemWriteSettingDialog"
                    )
                }
            }
        }
    }

    interface ReceiveSettingListener {
        fun onSettingLaunchSuccess()
    }
}
