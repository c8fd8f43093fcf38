package com.elvino.transfer.wlan

import android.Manifest
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import app.hotspot.WifiConnectHelper
import app.transfer.FileTransferManager
import app.transfer.udp.AppConstants
import app.wifi.WifiControllerFacade
import com.dorverel.share.transfer.R
import libcore.io.ForwardingOs
import libcore.io.Libcore
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.InetAddress
import java.time.Duration

/** The transfer hub for the tests, opened as Home's buttons open it (type TYPE_WLAN, TYPE_RECEIVE, ...). */
object Hub {
    private val app get() = RuntimeEnvironment.getApplication()
    private val os = Libcore.getOs()
    private val ports = AppConstants.port to AppConstants.peerPort
    private var controller: ActivityController<AppCompatActivity>? = null

    /**
     * Runs this app's session over 127.0.0.1 on [port], its peer's on [peerPort]. The session's
     * network check parses addresses with libcore's native inet_pton, which Robolectric leaves out:
     * the JDK parses them here.
     */
    fun loopback(port: Int, peerPort: Int) {
        Libcore.compareAndSetOs(os, object : ForwardingOs(os) {
            override fun inet_pton(family: Int, address: String): InetAddress = InetAddress.getByName(address)
        })
        AppConstants.port = port
        AppConstants.peerPort = peerPort
        AppConstants.loopback = true
    }

    /** Runs the main looper until [condition] holds, 20 s at most. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Storage and location granted, location on, and a fresh Wi-Fi join helper. */
    fun prepare() {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The Wi-Fi join helper listens on the application it was made with: a fresh one for this test's.
        WifiConnectHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** The Activity and its navigation host, the hub shown (not on a first visit). */
    fun open(type: String): Pair<AppCompatActivity, NavHostFragment> {
        prepare()
        app.getSharedPreferences("spfile", 0).edit().putBoolean(MainWLANFragment.FIRST_WIFI_ENABLE_WLAN, true).commit()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { controller = it }.get()
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        host.navController.setGraph(host.navController.navInflater.inflate(R.xml.nav_main).apply {
            startDestination = R.id.mainWLANFragment
        }, Bundle().apply {
            putString("type", type)
            putString("state", "STATE_NORMAL")
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return activity to host
    }

    /**
     * Ends the session, and unbinds the Wi-Fi/Bluetooth facade from this test's application: its
     * controller fetches the system services once, lazily, so later tests would read this test's
     * Bluetooth adapter. A fresh controller's unfetched lazies take the place of the fetched ones.
     */
    fun close() {
        // The pages go first, so that none starts a session again. The stop ends on the main
        // thread a second later; until then a new start would find the old session running.
        controller?.pause()?.stop()?.destroy()
        controller = null
        FileTransferManager.stopProtocol("test")
        Thread.sleep(1200)
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { !FileTransferManager.isProtocolStarted }
        // Back to the app's own network setting: with loopback left on and libcore's inet_pton
        // native again, a later test's session would fail its network check and never start.
        Libcore.compareAndSetOs(Libcore.getOs(), os)
        AppConstants.loopback = false
        AppConstants.port = ports.first
        AppConstants.peerPort = ports.second
        val delegate = WifiControllerFacade::class.java.getDeclaredField("delegate").apply { isAccessible = true }
            .get(WifiControllerFacade)
        val fresh = delegate.javaClass.getDeclaredConstructor().newInstance()
        generateSequence<Class<*>>(delegate.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            .filter { Lazy::class.java.isAssignableFrom(it.type) }
            .forEach { it.isAccessible = true; it.set(delegate, it.get(fresh)) }
    }
}
