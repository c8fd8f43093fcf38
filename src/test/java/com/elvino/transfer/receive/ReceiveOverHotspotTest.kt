/*
 * Runs a full receive over a shadowed hotspot. Hub.loopback sets up a port pair, and Hub.open
 * starts the receive page. The test waits for the hotspot name and the QR bitmap, then checks the
 * session, password and stored wifi name. It starts a second engine from FileTransferManagerTest
 * as the sender and waits for navigation to the transfer page. The @After hook stops that engine
 * and closes Hub.
 */
package com.elvino.transfer.receive

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.nav.holder.InstanceHolder
import app.transfer.FileTransferManager
import app.transfer.FileTransferManagerTest
import com.dorverel.share.transfer.R
import com.elvino.transfer.wlan.Hub
import com.elvino.transfer.wlan.Hub.waitFor
import com.elvino.transfer.wlan.HotspotWifiManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.function.BiFunction
import kotlin.random.Random

/**
 * Job: receive over a hotspot this phone opens. The receive tab shows the hotspot's name, password
 * and QR code and serves them over Bluetooth LE; the receive session it starts finds a sender (another
 * engine over 127.0.0.1) and the transfer page opens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HotspotWifiManager::class])
class ReceiveOverHotspotTest {
    private var peer: BiFunction<String, Any?, Any?>? = null

    @After
    fun stop() {
        peer?.apply("stop", null)
        Hub.close()
    }

    @Test
    fun hotspotShownThenSenderOpensTheTransfer() {
        // An even port from 55020 to 55818, for example nextInt 399 gives 55818; the sender also
        // uses port + 1, which is always odd, so it never equals another run's pick.
        val port = 55020 + Random.nextInt(400) * 2
        Hub.loopback(port, port)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE)
        // Enabling the adapter after the grants makes it report on, which the later check that the
        // "Turn on Bluetooth" label is hidden relies on.
        @Suppress("DEPRECATION") android.bluetooth.BluetoothAdapter.getDefaultAdapter().enable()

        val (activity, host) = Hub.open("TYPE_RECEIVE")
        val root = activity.window.decorView
        val wifiName = root.findViewById<TextView>(R.id.wifiNameTv)
        val qrCode = root.findViewById<ImageView>(R.id.qrCodeIv)
        // Both the name and the QR bitmap appear only after the page has set up the hotspot, so
        // waitFor polls for both before anything is asserted.
        waitFor { wifiName.text.contains("AndroidShare_1234") && qrCode.drawable is BitmapDrawable }
        assertTrue(FileTransferManager.isProtocolStarted)
        assertTrue(root.findViewById<TextView>(R.id.wifiPwdTv).text.contains("pass1234"))
        assertEquals("AndroidShare_1234", InstanceHolder.getInstance().store?.wifiName)
        // Bluetooth is on: no "Turn on Bluetooth" label.
        assertFalse(root.findViewById<View>(R.id.notOpenBluetoothOpenCl).isShown)

        val peer = FileTransferManagerTest.engine().also { peer = it }
        // The engine reports 0 for a successful start; it is given port + 1 and port, the same
        // base that Hub.loopback received.
        assertEquals(0, peer.apply("start", listOf(port + 1, port, "sender", true)))
        waitFor { host.navController.currentDestination?.id == R.id.transferFragment }
    }

}
