/*
 * Requests the storage and location runtime permissions for a fragment and reports the outcome
 * through permissionGranted. A check call launches the system request and returns false at once.
 * The two result callbacks then chain to each other, using locationRequested and the
 * permanent-denial flags to choose between requesting the other permission, showing an explanation
 * dialog or showing the final settings dialog. checkAllPermissions clears those flags and starts a
 * round, and appSettingsLauncher reruns both checks after returning from settings. All launchers
 * are registered while the helper is constructed, so it must be built before the fragment is
 * created.
 */
package app.hotspot

import android.Manifest
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.permission.PermissionState
import app.util.AppHelper
import app.util.PermissionChecker2
import com.elvino.transfer.base.SafeMutableLiveData
import com.elvino.transfer.dialog.SinglePositiveDialog
import com.dorverel.share.transfer.R

class CorePermissionHelper(private val fragment: Fragment) {
    /**
     * Only the result callbacks assign this, so observers hear nothing when a check finds
     * everything already granted and simply returns true.
     */
    val permissionGranted = SafeMutableLiveData<Boolean>()
    internal var locationPermanentlyDenied = false
    internal var storagePermanentlyDenied = false
    /**
     * Set by every location result and read by the storage DENIED branch, so location is not
     * requested twice in one round.
     */
    internal var locationRequested = false

    private val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private val locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    fun checkLocationPermission(): Boolean {
        if (!isLocationGranted()) {
            // The request waits until the fragment is resumed, so a call made earlier in the
            // lifecycle still launches later; false only means a request is pending.
            fragment.lifecycleScope.launchWhenResumed {
                locationPermissionLauncher.launch(locationPermissions)
            }
            return false
        }
        return true
    }

    fun checkAllPermissions(): Boolean {
        // Clearing the flags starts a fresh round; stale permanent-denial flags would otherwise
        // send the callbacks straight to the final dialog.
        locationRequested = false
        storagePermanentlyDenied = false
        locationPermanentlyDenied = false

        // Short-circuits: if storage is missing, only the storage request launches here and its
        // callback chains on to location.
        return checkStoragePermission() && checkLocationPermission()
    }

    fun checkStoragePermission(): Boolean {
        if (!isStorageGranted()) {
            fragment.lifecycleScope.launchWhenResumed {
                storagePermissionLauncher.launch(storagePermissions)
            }
            return false
        }
        return true
    }

    private fun isLocationGranted() = PermissionChecker2.checkPermissions(locationPermissions)

    fun hasAllPermissions() = isStorageGranted() && (isLocationGranted())

    private fun isStorageGranted() = PermissionChecker2.checkPermissions(storagePermissions)

    /**
     * Registered in a property initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    private val storagePermissionLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val state =
                PermissionChecker2.checkPermissionResult(fragment.requireActivity(), storagePermissions, result)
            AppHelper.logDebug("CorePermissionHelper", "permissionsSDCardLaunch called... permissionState:$state")
            when (state) {
                // Storage granted: this finishes with true if location is also held, goes to the
                // final dialog if location was permanently denied this round, and otherwise
                // requests location next.
                PermissionState.GRANTED -> if (hasAllPermissions()) {
                    permissionGranted.value = true
                } else {
                    if (locationPermanentlyDenied) {
                        showFinalPermissionDialog()
                        permissionGranted.value = false
                    } else {
                        checkLocationPermission()
                    }
                }
                // Storage refused: the storage dialog is shown unless location can still be asked.
                // For example, in a first round where location was never asked, locationRequested
                // is false, so location is requested first.
                PermissionState.DENIED -> if (isLocationGranted()) {
                    showStoragePermissionDialog()
                } else {
                    if (locationPermanentlyDenied) {
                        showStoragePermissionDialog()
                    } else {
                        //当取消获取权限时申请另外一个权限；
                        if (locationRequested) {
                            showStoragePermissionDialog()
                        } else {
                            checkLocationPermission()
                        }
                    }
                }
                PermissionState.PERMANENTLY_DENIED -> {
                    // This stays set until checkAllPermissions, so a later location result treats
                    // storage as lost for the whole round.
                    storagePermanentlyDenied = true
                    if (isLocationGranted() || (locationPermanentlyDenied)) {
                        showFinalPermissionDialog()
                        permissionGranted.value = false
                    } else {
                        checkLocationPermission()
                    }
                }
            }
        }

    private val locationPermissionLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val state =
                PermissionChecker2.checkPermissionResult(fragment.requireActivity(), locationPermissions, result)
            locationRequested = true
            AppHelper.logDebug("CorePermissionHelper", "permissionsLocationLaunch called... permissionState:$state")
            // No branch here launches a new request; a missing storage permission is pursued
            // through the storage dialog instead.
            when (state) {
                PermissionState.GRANTED -> {
                    if (hasAllPermissions()) {
                        permissionGranted.value = true
                    } else {
                        if (storagePermanentlyDenied) {
                            showFinalPermissionDialog()
                            permissionGranted.value = false
                        } else if (!isStorageGranted()) {
                            showStoragePermissionDialog()
                        }
                    }
                }
                // Location refused: the storage dialog takes priority while storage is missing and
                // can still be asked; otherwise the location dialog is shown.
                PermissionState.DENIED -> {
                    if (storagePermanentlyDenied) {
                        showLocationPermissionDialog()
                    } else {
                        if (!isStorageGranted()) {
                            showStoragePermissionDialog()
                        } else {
                            showLocationPermissionDialog()
                        }
                    }
                }
                PermissionState.PERMANENTLY_DENIED -> {
                    locationPermanentlyDenied = true
                    // If storage is held or also permanently denied, only settings remain, so the
                    // final dialog is shown and the outcome is false.
                    if (isStorageGranted() || (storagePermanentlyDenied)) {
                        showFinalPermissionDialog()
                        permissionGranted.value = false
                    } else {
                        showStoragePermissionDialog()
                    }
                }
            }
        }

    /** Shared by the location and storage dialogs, so at most one shows at a time. */
    internal var permissionDialog: SinglePositiveDialog? = null

    private fun showLocationPermissionDialog() {
        // A dialog is created only while the shared field is null, so repeated denials do not
        // stack dialogs on top of each other.
        if (permissionDialog == null) {
            permissionDialog = SinglePositiveDialog.newInstance(
                R.string.preparation,
                R.string.preparation_content,
                R.string.grant_now,
                { it.dismiss(); OwnerDismissClickListener(this).onClick(it.requireView()) },
                cancelable = false,
                subSubTextIsSmall = false,
                applyEmphasizedFontForPositive = true
            )

            permissionDialog!!.show(
                fragment.childFragmentManager,
                "showPermissionDialog"
            )
        }
    }

    private fun showStoragePermissionDialog() {
        if (permissionDialog == null) {
            // This has the same text as the location dialog and differs only in the positive
            // button's listener; because the field is shared, whichever of the two appears first
            // blocks the other.
            permissionDialog = SinglePositiveDialog.newInstance(
                R.string.preparation,
                R.string.preparation_content,
                R.string.grant_now,
                { it.dismiss(); StopClickListener(this).onClick(it.requireView()) },
                cancelable = false,
                subSubTextIsSmall = false,
                applyEmphasizedFontForPositive = true
            )

            permissionDialog!!.show(
                fragment.childFragmentManager,
                "showPermissionDialog"
            )
        }
    }

    /**
     * Kept apart from permissionDialog, so the final dialog can still appear after an explanation
     * dialog has been shown.
     */
    internal var finalPermissionDialog: SinglePositiveDialog? = null

    private fun showFinalPermissionDialog() {
        if (finalPermissionDialog == null) {
            finalPermissionDialog = SinglePositiveDialog.newInstance(
                R.string.preparation,
                R.string.preparation_content,
                R.string.grant_now,
                {
                    // Opens this app's details page in system settings, the only place a
                    // permanently denied permission can still be granted; on return both checks
                    // run again.
                    LaunchIntentClickListener(this).onClick(it.requireView())
                    it.dismiss()
                },
                cancelable = false,
                subSubTextIsSmall = false,
                applyEmphasizedFontForPositive = true
            )

            finalPermissionDialog!!.show(
                fragment.childFragmentManager,
                "showPermissionFinalDialog"
            )
        }
    }

    /**
     * Both checks run here, unlike the short-circuit in checkAllPermissions, so both requests can
     * be relaunched on return; the flags from the round are kept and still steer the callbacks.
     */
    internal val appSettingsLauncher =
        fragment.registerForActivityResult<Intent, ActivityResult>(ActivityResultContracts.StartActivityForResult()) {
            AppHelper.logDebug("CorePermissionHelper", "openAppDetailSettingLauncher called...")
            checkStoragePermission()
            checkLocationPermission()
        }
}
