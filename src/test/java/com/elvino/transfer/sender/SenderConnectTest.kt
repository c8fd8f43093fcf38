package com.elvino.transfer.sender

import android.Manifest
import android.graphics.Color
import android.net.DhcpInfo
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.content.Intent
import app.transfer.FileTransferManagerTest
import app.util.AppHelper
import app.util.UrlChecker
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.dorverel.share.transfer.R
import com.elvino.transfer.qrcode.SenderQRCodeFragment
import com.elvino.transfer.wlan.Hub
import com.elvino.transfer.wlan.Hub.waitFor
import com.elvino.transfer.wlan.HotspotWifiManager
import com.elvino.transfer.wlan.MainWLANFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import qr.code.bitmap.encoding.QrBitmapEncoder
import java.util.function.BiFunction
import kotlin.random.Random

/**
 * Job: send. The sender tab's camera sees the receiver's QR code; the connect page joins the
 * receiver's hotspot with its name and password, and once the session finds the receiver (another
 * engine over 127.0.0.1, the hotspot's DHCP server) the transfer page opens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HotspotWifiManager::class])
class SenderConnectTest {
    private val app = RuntimeEnvironment.getApplication()
    private var peer: BiFunction<String, Any?, Any?>? = null

    @After
    fun stop() {
        peer?.apply("stop", null)
        Hub.close()
    }

    @Test
    fun qrCodeJoinsTheHotspotThenOpensTheTransfer() {
        val port = 54020 + Random.nextInt(400) * 2
        Hub.loopback(port + 1, port)
        val wifi = app.getSystemService(WifiManager::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(wifi).setDhcpInfo(DhcpInfo())

        val (_, host) = Hub.open("TYPE_SENDER")
        val hub = host.childFragmentManager.fragments.first { it is MainWLANFragment }
        waitFor { hub.childFragmentManager.fragments.any { it is SenderScanFragment } }
        val scan = hub.childFragmentManager.fragments.first { it is SenderScanFragment }
        waitFor { scan.childFragmentManager.fragments.any { it is SenderQRCodeFragment } }
        val camera = scan.childFragmentManager.fragments.first { it is SenderQRCodeFragment }
            .requireView().findViewById<ZXingView>(R.id.senderZXingView)
        val code = UrlChecker.buildQrContent("AndroidShare_1234", "pass1234", "Bob", 65, "receiver")
        camera.onPreviewFrame(QrBitmapEncoder.encodeBitmap(code, 400, Color.BLACK, Color.WHITE, null))
        waitFor { host.navController.currentDestination?.id == R.id.senderConnectFragment }

        // The Wi-Fi chip joins the network the page asked for; the receiver is its DHCP server.
        val peer = FileTransferManagerTest.engine().also { peer = it }
        assertEquals(0, peer.apply("start", listOf(port, port, "receiver", false)))
        waitFor { wifi.configuredNetworks.any { it.SSID == "\"AndroidShare_1234\"" && it.preSharedKey == "\"pass1234\"" } }
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { serverAddress = 0x0100007f })
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("AndroidShare_1234")
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED)
        shadowOf(wifi).setConnectionInfo(info)
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)))

        waitFor { host.navController.currentDestination?.id == R.id.transferFragment }
        assertEquals(listOf(AppHelper.getIspProvider(), true, true), peer.apply("peer", null))
    }

}
