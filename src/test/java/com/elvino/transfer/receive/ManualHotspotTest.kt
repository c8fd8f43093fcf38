package com.elvino.transfer.receive

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.hotspot.HotspotHeartbeatHelper
import app.hotspot.HotspotHelper
import app.wifi.WifiControllerFacade
import androidx.lifecycle.ViewModelProvider
import app.transfer.FileTransferManager
import app.transfer.profile.UserProfile
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.launchPastSplash
import com.elvino.transfer.wlan.MainWLANFragment
import common.prefs.PrefStore
import androidx.navigation.fragment.NavHostFragment
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import org.robolectric.util.ReflectionHelpers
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

/**
 * Binds the app's hotspot and Wi-Fi singletons to this test's application and shadows: they fetch
 * the system services once, so they would keep an earlier test's. A fresh Wi-Fi controller's
 * unfetched lazies take the place of the fetched ones.
 */
fun freshHotspotHardware() {
    HotspotHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    val delegate = WifiControllerFacade.delegate
    val fresh = delegate.javaClass.getDeclaredConstructor().newInstance()
    generateSequence<Class<*>>(delegate.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
        .filter { Lazy::class.java.isAssignableFrom(it.type) }
        .forEach { it.isAccessible = true; it.set(delegate, it.get(fresh)) }
}

/** Receive from Home: the hotspot fails; the fail page's manual path waits for a sender on the user's own hotspot. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ManualHotspotWifiManager::class])
class ManualHotspotTest {

    private lateinit var host: NavHostFragment

    @Before
    fun freshHardware() = freshHotspotHardware()

    /** Ends the session and waits for its stop (it runs a second later), so that it ends no later test's. */
    @After
    fun stopSession() {
        HotspotHeartbeatHelper.stopHeartbeat()
        // Back to Home: the pages opened here leave, so their observers of the app-wide state stop.
        if (::host.isInitialized) {
            host.navController.popBackStack(R.id.homeFragment, false)
            shadowOf(Looper.getMainLooper()).idle()
        }
        if (FileTransferManager.isProtocolStarted) FileTransferManager.stopProtocol("test")
        settle(1500)
        freshHotspotHardware()
    }

    /** Runs the main looper in real time until [done] or [maxMillis] pass: the session starts and stops on other threads. */
    private fun settle(maxMillis: Long, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + maxMillis
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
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
        val (activity, shown) = launchPastSplash()
        host = shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.receiveLl).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(R.id.mainWLANFragment, host.navController.currentDestination?.id)

        assertTrue(activity.findViewById<View>(R.id.createFailLayout).isShown)
        settle(1500) // the failed hotspot's session stop
        activity.findViewById<View>(R.id.createFailManualConnectCl).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.id.waitHotspotConnectFragment, host.navController.currentDestination?.id)
        assertTrue(host.childFragmentManager.primaryNavigationFragment is WaitHotspotConnectFragment)
        assertEquals(app.getString(R.string.receive), activity.findViewById<TextView>(R.id.titleTv).text.toString())

        // The page starts the receive session; a sender that joined the hotspot is found, and the
        // page hands it on and opens the transfer.
        settle(5000) { FileTransferManager.isProtocolStarted }
        assertTrue(FileTransferManager.isProtocolStarted)
        val peers = ViewModelProvider(activity).get(UserProfileViewModel::class.java)
        val sender = peers.addUserProfile(UserProfile("sid-9", "did-9", "Bob", 65, "t9", byteArrayOf(127, 0, 0, 9), true))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(sender, peers.connectUserProfile)
        assertEquals(R.id.transferFragment, host.navController.currentDestination?.id)
    }

    /** Below Android 8.0 the app makes the hotspot's settings itself: each start under a password of its own. */
    @Test
    fun eachHotspotBelowOreoHasAPasswordOfItsOwn() {
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N)
        try {
            val hotspot = HotspotHelper.getInstance()
            val passwords = List(2) {
                hotspot.startHotspot()
                hotspot.modelLiveData.value!!.wifiConfiguration!!.preSharedKey
            }
            assertNotEquals(passwords[0], passwords[1])
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
