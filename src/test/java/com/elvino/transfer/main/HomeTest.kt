/*
 * Runs MainActivity from a cold launch and walks Home's first screens. The first test grants
 * storage and location, then finds the splash inside Home's child fragments under the tag
 * "SplashFragment10000". It taps Start and expects the splash gone, Home's send and receive cards
 * shown and the tab bar visible. It then switches Bluetooth and GPS on, marks a preference, taps
 * Receive and turns GPS off, expecting the permission guide with the tabs hidden. The second test
 * uses launchPastSplash and checks that Back on Home opens a confirm dialog, and that the app
 * finishes only when its positive button is tapped.
 */
package com.elvino.transfer.main

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.RuntimeEnvironment
import com.dorverel.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import common.prefs.PrefStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Home from the launcher: the splash's guide lets the user in, then Home, its tabs and its routes; Back asks before leaving. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun splashLetsTheUserIntoHomeWhichRoutesToReceive() {
        val application = RuntimeEnvironment.getApplication()
        // Granted before the Activity is built, so the launch finds these permissions already
        // held.
        shadowOf(application).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val home = host.childFragmentManager.primaryNavigationFragment!!
        // The splash lives in Home's own child fragment manager, not the nav host's.
        val splash = home.childFragmentManager.findFragmentByTag("SplashFragment10000")
        assertNotNull(splash)
        // The tab bar stays hidden while the splash shows.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mainTabLl).visibility)

        // The guide's Start button enters Home: the splash goes, Home's cards and the tabs show.
        splash!!.requireView().findViewById<View>(R.id.splashStartTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After Start, the tag lookup finds nothing, because the splash fragment has been removed.
        assertNull(home.childFragmentManager.findFragmentByTag("SplashFragment10000"))
        assertTrue(activity.findViewById<View>(R.id.sendLl).isShown)
        assertTrue(activity.findViewById<View>(R.id.receiveLl).isShown)
        assertTrue(activity.findViewById<View>(R.id.mainTabLl).isShown)

        // Receive with Bluetooth and location on goes to the receive page's permission guide (the
        // personal-info page was seen); location is switched off meanwhile, so the guide stays.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The arguments are passed as they stand; the flag it stores is what the existing comment
        // above calls the personal-info page being seen.
        PrefStore.putBoolean("key_show_personal_info", "key", "spfile", 0, "key_show_personal_info", true)
        // Advances the main looper's clock by a second before Receive is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.receiveLl).performClick()
        shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.id.permissionGuideFragment, host.navController.currentDestination?.id)
        // The permission guide hides the tab bar, as the splash did.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mainTabLl).visibility)
    }

    @Test
    fun backOnHomeAsksBeforeLeavingTheApp() {
        val (activity, host) = launchPastSplash()
        // Back on Home does not finish the Activity; it shows a dialog instead.
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val home = host.childFragmentManager.primaryNavigationFragment!!
        // The confirm dialog is looked up by its tag among Home's child fragments.
        val dialog = home.childFragmentManager.findFragmentByTag("CustomDialog") as CustomDialog
        assertFalse(activity.isFinishing)
        // The positive button finishes the Activity at once; no looper idle is needed before the
        // check.
        dialog.requireView().findViewById<View>(R.id.dialogPositiveTv).performClick()
        assertTrue(activity.isFinishing)
    }
}
