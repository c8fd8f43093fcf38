/*
 * Checks the receive setup when location is off under Robolectric. Location permissions and
 * Bluetooth are on, and the location settings screen resolves, so the only thing missing is the
 * location switch. Tapping Receive on Home shows the location dialog, and its button starts the
 * settings activity for a result. A cancelled result then has to move the setup on to the
 * permission guide. There, the location row starts the same settings activity again.
 */
package com.elvino.transfer.setting

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.launchPastSplash
import common.prefs.PrefStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The receive setup's location dialog: its button opens the location settings, and on return the setup goes on to the permission guide, whose rows ask for what is missing. */
@RunWith(RobolectricTestRunner::class)
class PermissionDialogTest {

    @Test
    fun locationDialogOpensTheSettingsThenTheSetupGoesOn() {
        val application = RuntimeEnvironment.getApplication()
        // Both location permissions are granted and Bluetooth is enabled below, so the guide's
        // only reason to stop is the GPS provider, which is turned off.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val settings = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // The settings intent is given a resolvable activity on the shadow package manager, so
        // starting it resolves to an activity.
        shadowOf(application.packageManager).addResolveInfoForIntent(settings, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "LocationSettings" }
        })
        val (activity, host) = launchPastSplash()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // These two stored flags are set to true before Receive is tapped, and the test expects
        // the location dialog to be the first thing shown after the tap.
        PrefStore.putBoolean("key_show_personal_info", "key", "spfile", 0, "key_show_personal_info", true)
        PrefStore.putBoolean("PERMISSION_DESC_RECEIVE", "key", "spfile", 0, "PERMISSION_DESC_RECEIVE", true)
        // One second of main-looper time passes before the tap, since taps too soon after start
        // are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        activity.findViewById<View>(R.id.receiveLl).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val home = host.childFragmentManager.primaryNavigationFragment!!
        // The dialog is looked up by its tag among Home's child fragments, not the activity's,
        // because Home shows it.
        val dialog = home.childFragmentManager.findFragmentByTag("ShowLocationReceiveSettingDialog") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.dialogPositiveTv).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.action)

        // Back from the settings with location still off: the setup goes on, to the receive page's permission guide.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.id.permissionGuideFragment, host.navController.currentDestination?.id)

        // The guide lists location, still off; its row opens the location settings too.
        val list = host.childFragmentManager.primaryNavigationFragment!!.requireView()
            .findViewById<LinearLayout>(R.id.permissionListLl)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }
            .first { it.text == application.getString(R.string.permission_gps) }.performClick()
        // `nextStartedActivityForResult` pops the next started request, so this one is the guide
        // row's request, not the dialog's.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }
}
