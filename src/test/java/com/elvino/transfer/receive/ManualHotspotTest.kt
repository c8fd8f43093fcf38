package com.elvino.transfer.receive

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.hotspot.HotspotHeartbeatHelper
import app.transfer.FileTransferManager
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.launchPastSplash
import com.elvino.transfer.wlan.MainWLANFragment
import common.prefs.PrefStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWifiManager
import java.time.Duration

/**
 * A phone whose local-only hotspot fails to start, while the hotspot the user opened by hand
 * (in the system settings) is on.
 */
@Implements(WifiManager::class)
class ManualHotspotWifiManager : ShadowWifiManager() {
    @Implementation
    protected fun startLocalOnlyHotspot(callback: WifiManager.LocalOnlyHotspotCallback, handler: Handler?) {
        callback.onFailed(WifiManager.LocalOnlyHotspotCallback.ERROR_GENERIC)
    }

    @Implementation
    protected fun getWifiApState(): Int = 13
}

/** Receive from Home: the hotspot fails, and the fail page's manual path opens the wait-for-sender page. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ManualHotspotWifiManager::class])
class ManualHotspotTest {

    @After
    fun stopSession() {
        HotspotHeartbeatHelper.stopHeartbeat()
        FileTransferManager.stopProtocol("test")
    }

    @Test
    fun receiveFailOffersTheManualHotspotPage() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        PrefStore.putBoolean("key_show_personal_info", "key", "spfile", 0, "key_show_personal_info", true)
        app.getSharedPreferences("spfile", 0).edit().putBoolean(MainWLANFragment.FIRST_WIFI_ENABLE_WLAN, true).commit()
        val (activity, host) = launchPastSplash()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.receiveLl).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(R.id.mainWLANFragment, host.navController.currentDestination?.id)

        assertTrue(activity.findViewById<View>(R.id.createFailLayout).isShown)
        activity.findViewById<View>(R.id.createFailManualConnectCl).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.id.waitHotspotConnectFragment, host.navController.currentDestination?.id)
        assertTrue(host.childFragmentManager.primaryNavigationFragment is WaitHotspotConnectFragment)
        assertEquals(app.getString(R.string.receive), activity.findViewById<TextView>(R.id.titleTv).text.toString())
    }
}
