package com.elvino.transfer.wlan

import android.Manifest
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.transfer.FileTransferManager
import app.transfer.profile.UserProfile
import app.wifi.WifiControllerFacade
import com.dorverel.share.transfer.R
import com.elvino.transfer.wlan.dialog.SwitchWLANDialogFragment
import norrator.hello.filetransfer.protocol.UserProfileViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Job: same Wi-Fi, the WLAN tab lists the peers the discovery found; the first switch asks first. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HotspotWifiManager::class])
class SameWifiListTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: AppCompatActivity

    /**
     * Ends the session, and unbinds the Wi-Fi/Bluetooth facade from this test's application: its
     * controller fetches the system services once, lazily, so later tests would read this test's
     * Bluetooth adapter. A fresh controller's unfetched lazies take the place of the fetched ones.
     */
    @After
    fun stopSession() {
        FileTransferManager.stopProtocol("test")
        val delegate = WifiControllerFacade::class.java.getDeclaredField("delegate").apply { isAccessible = true }
            .get(WifiControllerFacade)
        val fresh = delegate.javaClass.getDeclaredConstructor().newInstance()
        generateSequence<Class<*>>(delegate.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            .filter { Lazy::class.java.isAssignableFrom(it.type) }
            .forEach { it.isAccessible = true; it.set(delegate, it.get(fresh)) }
    }

    /** Opens the hub as Home's buttons do (Home is not in the build yet: the graph starts at the hub). */
    private fun openHub(type: String): Fragment {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        app.getSharedPreferences("spfile", 0).edit().putBoolean(MainWLANFragment.FIRST_WIFI_ENABLE_WLAN, true).commit()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        host.navController.setGraph(host.navController.navInflater.inflate(R.xml.nav_main).apply {
            startDestination = R.id.mainWLANFragment
        }, Bundle().apply {
            putString("type", type)
            putString("state", "STATE_NORMAL")
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return host.childFragmentManager.fragments.first { it is MainWLANFragment }
    }

    @Test
    fun wlanTabListsDiscoveredPeers() {
        openHub("TYPE_WLAN")
        val peers = ViewModelProvider(activity).get(UserProfileViewModel::class.java)
        peers.addUserProfile(UserProfile("sid-1", "did-1", "Alice", 67, "t1", byteArrayOf(127, 0, 0, 1), true))
        val bob = peers.addUserProfile(UserProfile("sid-2", "did-2", "Bob", 65, "t2", byteArrayOf(127, 0, 0, 2), true))
        peers.setOffline(bob)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val list = activity.window.decorView.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Alice", "Bob"), rows.map { it.findViewById<TextView>(R.id.deviceNameTv).text.toString() })
        assertEquals(
            listOf(app.getString(R.string.wlan_online), app.getString(R.string.wlan_offline)),
            rows.map { it.findViewById<TextView>(R.id.stateNameTv).text.toString() }
        )
    }

    @Test
    fun firstSwitchToWlanAsksThenRemembers() {
        val hub = openHub("TYPE_RECEIVE")
        hub.requireView().findViewById<TextView>(R.id.wlanTitleTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = hub.childFragmentManager.fragments.first { it is SwitchWLANDialogFragment }
        dialog.requireView().findViewById<android.view.View>(R.id.switchWLANConnectCl).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(app.getSharedPreferences("spfile", 0).getBoolean(MainWLANFragment.FIRST_SWITCH_WLAN, false))
        assertTrue(hub.childFragmentManager.fragments.any { it is WLANConnectFragment && it.isVisible })
    }
}
