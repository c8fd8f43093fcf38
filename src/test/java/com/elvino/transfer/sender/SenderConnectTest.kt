package com.elvino.transfer.sender

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.hotspot.ServiceUuids
import app.nav.gatt.GattServerWrapper
import app.transfer.FileTransferManager
import app.transfer.FileTransferManagerTest
import app.util.AppHelper
import app.util.UrlChecker
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.launchPastSplash
import com.elvino.transfer.qrcode.SenderQRCodeFragment
import com.elvino.transfer.recent.BrowseMedia
import com.elvino.transfer.sender.dialog.ManuallyWifiContentFragment
import com.elvino.transfer.transfer.TransferFragment
import com.elvino.transfer.wlan.Hub
import com.elvino.transfer.wlan.Hub.waitFor
import com.elvino.transfer.wlan.HotspotWifiManager
import com.elvino.transfer.wlan.MainWLANFragment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import qr.code.bitmap.encoding.QrBitmapEncoder
import java.io.File
import java.time.Duration
import java.util.function.BiFunction
import kotlin.random.Random

/**
 * Job: send. Photos picked from Home, the sender tab's camera sees the receiver's QR code, or its
 * Bluetooth LE scan finds the receiver; the connect page joins the receiver's hotspot with its name
 * and password, and once the session finds the receiver (another engine over 127.0.0.1, the
 * hotspot's DHCP server) the transfer page opens and the photos arrive.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HotspotWifiManager::class])
class SenderConnectTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wifi = app.getSystemService(WifiManager::class.java)
    private var peer: BiFunction<String, Any?, Any?>? = null
    private val port = 54020 + Random.nextInt(400) * 2
    private val photos = listOf("beach.jpg", "hill.jpg").map { File(Environment.getExternalStorageDirectory(), "Pictures/Trip/$it") }
    private var home: NavHostFragment? = null

    @After
    fun stop() {
        peer?.apply("stop", null)
        // Back to Home: the send's pages leave.
        home?.navController?.popBackStack(R.id.homeFragment, false)
        Hub.close()
    }

    /**
     * Home → Send: two photos picked, Send; past the permission page the hub opens. On a first visit
     * it opens the Same Wi-Fi tab, whose session starts, and the user turns to the sender tab.
     */
    private fun pickTwoPhotosForTheSenderTab(firstVisit: Boolean): NavHostFragment {
        Hub.loopback(port + 1, port)
        Hub.prepare()
        if (!firstVisit) app.getSharedPreferences("spfile", 0).edit().putBoolean(MainWLANFragment.FIRST_WIFI_ENABLE_WLAN, true).commit()
        BrowseMedia.putSampleFiles()
        photos.forEach { it.writeBytes(Random.nextBytes(60_000)) }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        @Suppress("DEPRECATION")
        wifi.isWifiEnabled = true
        shadowOf(wifi).setDhcpInfo(DhcpInfo())
        val (activity, host) = launchPastSplash()
        home = host
        // taps closer than 500 ms after the start count as a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.sendLl).performClick()
        val shown = mutableListOf<View>()
        BrowseMedia.idleUntil { BrowseMedia.find(activity.window.decorView) { if (it.id == R.id.imageIv) shown.add(it.parent as View); false }; shown.size == 2 }
        shown.forEach { it.performClick(); shadowOf(Looper.getMainLooper()).idle() }
        activity.findViewById<View>(R.id.sendCl).performClick()
        waitFor { host.navController.currentDestination?.id == R.id.mainWLANFragment }
        if (firstVisit) {
            waitFor { FileTransferManager.isProtocolStarted }
            activity.findViewById<View>(R.id.connectTitleTv).performClick()
            // Left, the Same Wi-Fi tab's session ends.
            waitFor { !FileTransferManager.isProtocolStarted }
        }
        return host
    }

    /** The transfer page opens; the photos arrive byte-identical and the page shows them done. */
    private fun thePhotosArrive(host: NavHostFragment) {
        waitFor { host.navController.currentDestination?.id == R.id.transferFragment }
        fun received() = (peer!!.apply("objects", null) as List<*>).map { it as List<*> }
        waitFor { received().size == 2 && received().all { it[1] == 2 } }
        val saved = received().associate { it[0] to File(it[3] as String) }
        photos.forEach { assertArrayEquals(it.readBytes(), saved.getValue(it.name).readBytes()) }
        val page = host.childFragmentManager.fragments.first { it is TransferFragment }.requireView()
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        waitFor { text(R.id.fileLeftText) == "2" && text(R.id.sizeStateText) == app.getString(R.string.text_total) }
        assertEquals(app.getString(R.string.continue_sending), text(R.id.continueButton))
    }

    /** The sender tab's camera sees the receiver's QR code: the connect page opens. */
    private fun scanTheReceiversCode(host: NavHostFragment) {
        val hub = host.childFragmentManager.fragments.first { it is MainWLANFragment }
        waitFor { hub.childFragmentManager.fragments.any { it is SenderScanFragment } }
        val scan = hub.childFragmentManager.fragments.first { it is SenderScanFragment }
        waitFor { scan.childFragmentManager.fragments.any { it is SenderQRCodeFragment } }
        val camera = scan.childFragmentManager.fragments.first { it is SenderQRCodeFragment }
            .requireView().findViewById<ZXingView>(R.id.senderZXingView)
        val code = UrlChecker.buildQrContent("AndroidShare_1234", "pass1234", "Bob", 65, "receiver")
        camera.onPreviewFrame(QrBitmapEncoder.encodeBitmap(code, 400, Color.BLACK, Color.WHITE, null))
        waitFor { host.navController.currentDestination?.id == R.id.senderConnectFragment }
    }

    /**
     * The sender tab's Bluetooth LE scan finds the receiver; tapped, the connect page reads the
     * hotspot's name and password from the receiver's GATT server, joins it, and the transfer opens.
     */
    @Test
    fun bluetoothReceiverJoinsTheHotspotThenThePhotosArrive() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        val host = pickTwoPhotosForTheSenderTab(firstVisit = false)
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        waitFor { scanner.scanCallbacks.isNotEmpty() }
        val receiver = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(receiver).setName(String(byteArrayOf(65, 7)) + "Bob")
        scanner.scanCallbacks.first().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(receiver, null, -50, 0))

        val hub = host.childFragmentManager.fragments.first { it is MainWLANFragment }
        val list = hub.childFragmentManager.fragments.first { it is SenderScanFragment }
            .requireView().findViewById<RecyclerView>(R.id.deviceRecyclerView)
        waitFor {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 2000)
            list.childCount > 0
        }
        // Off any network (no DHCP server yet), the sender tab has started no session.
        assertFalse(FileTransferManager.isProtocolStarted)
        list.getChildAt(0).performClick()
        waitFor { shadowOf(receiver).bluetoothGatts.isNotEmpty() }
        val service = BluetoothGattService(ServiceUuids.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(BluetoothGattCharacteristic(ServiceUuids.READ_CHARACTERISTIC_UUID,
            BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ).apply {
            value = GattServerWrapper.credentials("AndroidShare_1234", "pass1234")
        })
        Shadow.extract<ShadowBluetoothGatt>(shadowOf(receiver).bluetoothGatts.first()).addDiscoverableService(service)
        shadowOf(receiver).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)

        startTheReceiver()
        waitFor { wifi.configuredNetworks.any { it.SSID == "\"AndroidShare_1234\"" && it.preSharedKey == "\"pass1234\"" } }
        onTheHotspot()
        thePhotosArrive(host)
    }

    /** The receiver's session (another engine) runs. */
    private fun startTheReceiver() {
        val peer = FileTransferManagerTest.engine().also { peer = it }
        assertEquals(0, peer.apply("start", listOf(port, port, "receiver", false)))
    }

    /** The Wi-Fi chip is on the receiver's hotspot; the receiver is its DHCP server. */
    private fun onTheHotspot() {
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { serverAddress = 0x0100007f })
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("AndroidShare_1234")
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED)
        shadowOf(wifi).setConnectionInfo(info)
        val network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network))
    }

    @Test
    fun qrCodeJoinsTheHotspotThenThePhotosArrive() {
        val host = pickTwoPhotosForTheSenderTab(firstVisit = true)
        scanTheReceiversCode(host)
        startTheReceiver()
        waitFor { wifi.configuredNetworks.any { it.SSID == "\"AndroidShare_1234\"" && it.preSharedKey == "\"pass1234\"" } }
        onTheHotspot()

        thePhotosArrive(host)
        assertEquals(listOf(AppHelper.getIspProvider(), true, true), peer!!.apply("peer", null))
    }

    /**
     * The hotspot refuses the app's join: the page offers to join in the Wi-Fi settings, the password
     * copied; joined there by hand, the session finds the receiver and the transfer page opens.
     */
    @Test
    fun failedJoinOffersTheWifiSettingsThenOpensTheTransfer() {
        Hub.loopback(port + 1, port)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(wifi).setDhcpInfo(DhcpInfo())
        val (_, host) = Hub.open("TYPE_SENDER")
        scanTheReceiversCode(host)
        app.sendBroadcast(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING))
        val page = host.childFragmentManager.primaryNavigationFragment!!
        waitFor { page.childFragmentManager.findFragmentByTag(ManuallyWifiContentFragment.TAG)?.view != null }
        val dialog = page.childFragmentManager.findFragmentByTag(ManuallyWifiContentFragment.TAG)!!.requireView()
        assertEquals(app.getString(R.string.wifi_name_content, "AndroidShare_1234"),
            dialog.findViewById<TextView>(R.id.manuallyWifiContentTv).text.toString())
        dialog.findViewById<View>(R.id.manuallyWifiSettingTv).performClick()
        assertEquals("pass1234", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())

        // The user joins in the Wi-Fi settings, which takes seconds: by then the failed join's
        // session stop, which ends on the main thread a second later, is done.
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        startTheReceiver()
        onTheHotspot()
        waitFor { host.navController.currentDestination?.id == R.id.transferFragment }
    }
}
