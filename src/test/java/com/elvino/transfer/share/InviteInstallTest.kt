/*
 * Runs the invite-to-install flow under Robolectric, with `HotspotWifiManager` as the Wi-Fi
 * shadow. Each test starts on fresh hotspot hardware. It opens Mine, then Share, then the hotspot
 * share, and checks step one's network name and password and step two's download address. The
 * address is fetched over a real URL connection and must return the installed APK's bytes.
 * Teardown shares state with the test through `host`: it pops back to Home, stops the hotspot and
 * its heartbeat, and resets the hardware, so the next test sees no leftover hotspot.
 */
package com.elvino.transfer.share

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.hotspot.HotspotHeartbeatHelper
import app.hotspot.HotspotHelper
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.launchPastSplash
import com.elvino.transfer.receive.freshHotspotHardware
import com.elvino.transfer.recent.BrowseMedia
import com.elvino.transfer.wlan.HotspotWifiManager
import androidx.navigation.fragment.NavHostFragment
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * Mine → Share opens the invite page; its hotspot share opens this phone's hotspot and shows how to
 * join it, then the address where the other phone downloads the app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HotspotWifiManager::class])
class InviteInstallTest {

    /**
     * Kept as a field so teardown can pop its back stack; it stays unset if the test fails before
     * launch.
     */
    private lateinit var host: NavHostFragment

    @Before
    fun freshHardware() = freshHotspotHardware()

    @After
    fun closeHotspot() {
        // Back to Home: the pages opened here leave, so their observers of the app-wide state stop.
        if (::host.isInitialized) {
            host.navController.popBackStack(R.id.homeFragment, false)
            shadowOf(Looper.getMainLooper()).idle()
        }
        HotspotHelper.getInstance().cancelHotspot()
        HotspotHeartbeatHelper.stopHeartbeat()
        freshHotspotHardware()
    }

    @Test
    fun shareFromMineOpensInviteAndTheHotspotShareShowsItsCredentials() {
        val app = RuntimeEnvironment.getApplication()
        // Location permissions are granted and GPS is on, so the permission page has nothing to
        // ask and goes straight on to step one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val (activity, shown) = launchPastSplash()
        host = shown
        activity.findViewById<View>(R.id.mineTabTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.shareIv).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(R.id.inviteInstallFragment, host.navController.currentDestination?.id)
        assertEquals(app.getString(R.string.invite_friends_to_install), activity.findViewById<TextView>(R.id.titleTv).text.toString())

        // Hotspot share: location is on, so the permission page (all granted) hands on to step one.
        activity.findViewById<View>(R.id.wifiCl).performClick()
        // Two seconds of main-looper time cover the permission page passing control on and the
        // hotspot coming up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(R.id.hotspotShareApkOneFragment, host.navController.currentDestination?.id)
        // The name may be shown wrapped in double quotes, so they are trimmed before comparing.
        assertEquals("AndroidShare_1234", activity.findViewById<TextView>(R.id.wifiNameTv).text.toString().trim('"'))
        assertEquals("pass1234", activity.findViewById<TextView>(R.id.wifiPasswordTv).text.toString())
        assertTrue(activity.findViewById<View>(R.id.nextTv).isEnabled)

        // Step two: the other phone's browser fetches this phone's APK from the address shown.
        activity.findViewById<View>(R.id.nextTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.hotspotShareApkTwoFragment, host.navController.currentDestination?.id)
        val address = activity.findViewById<TextView>(R.id.addressTv)
        // The address and QR image are filled in asynchronously, so the check waits for both
        // before reading them.
        BrowseMedia.idleUntil { address.text.isNotEmpty() && activity.findViewById<ImageView>(R.id.qrCodeIv).drawable != null }
        assertTrue(activity.findViewById<ImageView>(R.id.qrCodeIv).drawable != null)
        // The shown address is fetched over a real connection, so the test needs the share server
        // running in this process, and the body must match the APK file byte for byte.
        assertArrayEquals(File(app.applicationInfo.sourceDir).readBytes(), URL(address.text.toString()).readBytes())
    }
}
