package com.elvino.transfer.receive

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import android.net.MacAddress
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.nav.holder.InstanceHolder
import com.dorverel.share.transfer.R
import com.elvino.transfer.wlan.MainWLANFragment
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import app.transfer.FileTransferManager
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWifiManager
import java.util.concurrent.Executor

/** Job: receive over a hotspot this phone opens (the receive tab of the connection hub). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ReceiveOverHotspotTest.HotspotWifiManager::class])
class ReceiveOverHotspotTest {

    @After
    fun stopSession() = FileTransferManager.stopProtocol("test")


    /** The Wi-Fi chip's local-only hotspot: starts at once with a fixed name and password. */
    @Implements(WifiManager::class)
    class HotspotWifiManager : ShadowWifiManager() {
        @Implementation
        protected fun startLocalOnlyHotspot(callback: WifiManager.LocalOnlyHotspotCallback, handler: Handler?) {
            val config = SoftApConfiguration.Builder().setSsid("AndroidShare_1234")
                .setPassphrase("pass1234", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK)
                .setBssid(MacAddress.fromString("02:00:00:00:00:01")).build()
            val reservation = WifiManager::class.java.declaredClasses
                .first { it.simpleName == "LocalOnlyHotspotReservation" }
                .getDeclaredConstructor(WifiManager::class.java, SoftApConfiguration::class.java)
                .apply { isAccessible = true }
                .newInstance(RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java), config)
            callback.onStarted(reservation as WifiManager.LocalOnlyHotspotReservation)
        }
    }

    @Test
    fun receiveTabOpensTheHotspotAndShowsItsNameAndQrCode() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE
        )
        // Bluetooth on: the page opens the GATT server with the hotspot's credentials.
        @Suppress("DEPRECATION") android.bluetooth.BluetoothAdapter.getDefaultAdapter().enable()
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Not the first visit with Wi-Fi on, which opens the hub on the same-Wi-Fi tab.
        app.getSharedPreferences("spfile", 0).edit().putBoolean(MainWLANFragment.FIRST_WIFI_ENABLE_WLAN, true).commit()
        // Home is not in the build yet: the graph starts at the hub, as Home's receive button opens it.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        host.navController.setGraph(host.navController.navInflater.inflate(R.xml.nav_main).apply {
            startDestination = R.id.mainWLANFragment
        }, Bundle().apply {
            putString("type", "TYPE_RECEIVE")
            putString("state", "STATE_NORMAL")
        })
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) }

        assertEquals(R.id.mainWLANFragment, host.navController.currentDestination?.id)
        val root = activity.window.decorView
        val hub = host.childFragmentManager.primaryNavigationFragment ?: host.childFragmentManager.fragments.first()
        assertTrue(hub.childFragmentManager.fragments.toString(), hub.childFragmentManager.fragments.any { it is ReceiveFragment && it.isVisible })
        // The session starts off the main thread after a second (ExeStartTransferCoroutine); then the
        // page shows the hotspot.
        val wifiName = root.findViewById<TextView>(R.id.wifiNameTv)
        val until = System.currentTimeMillis() + 15000
        val qrCode = root.findViewById<ImageView>(R.id.qrCodeIv)
        while (!(wifiName.text.contains("AndroidShare_1234") && qrCode.drawable is BitmapDrawable) && System.currentTimeMillis() < until) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        }
        assertTrue(wifiName.text.toString(), wifiName.text.contains("AndroidShare_1234"))
        assertTrue(FileTransferManager.isProtocolStarted)
        assertTrue(root.findViewById<TextView>(R.id.wifiPwdTv).text.contains("pass1234"))
        assertTrue(qrCode.drawable is BitmapDrawable)
        assertNotNull(InstanceHolder.getInstance().store)
    }
}
