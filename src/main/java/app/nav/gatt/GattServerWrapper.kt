/*
 * Holds a Bluetooth LE GATT server's state and callbacks for handing out hotspot credentials. The
 * advertise callback records whether advertising started, and the server callback keeps track of
 * connected devices. A read of the read characteristic is answered with the UTF-8 bytes of
 * "wifiName\npassword", starting at the requested offset. wifiName and password must be set, and
 * gattServer assigned, before a sender reads. parseCredentials turns those bytes back into the
 * pair on the reading side.
 */
package app.nav.gatt

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import app.hotspot.ServiceUuids
import app.log.AppLogger

/**
 * The receiver's GATT server and advertiser, kept in InstanceHolder so that HotspotHelper.release()
 * closes them. A sender reads the hotspot credentials from the read characteristic.
 */
class GattServerWrapper {
    var gattServer: BluetoothGattServer? = null
    var bluetoothAdapter: BluetoothAdapter? = null
    var advertiser: BluetoothLeAdvertiser? = null
    var isAdvertising = false
    var openTime = 0L
    var currentDevice: BluetoothDevice? = null
    val connections = HashSet<BluetoothDevice>()
    val subscriptions = HashSet<BluetoothDevice>()
    var wifiName = ""
    var password = ""
    val logTag = "GattServerWrapper"
    /**
     * Null while no adapter is set, as is serverAddress.
     */
    val serverName: String? get() = bluetoothAdapter?.name
    val serverAddress: String? get() = bluetoothAdapter?.address

    /**
     * False when the adapter is null, when it can't run several advertisements, or while an
     * advertisement already runs.
     */
    fun canAdvertise(): Boolean = bluetoothAdapter?.isMultipleAdvertisementSupported == true && !isAdvertising

    val advertiseCallback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            isAdvertising = true
            AppLogger.addLog(name = "NAME_OPEN_GATT_SERVER_OPEN_SUCCESS", message = "GATT advertising", tag = logTag)
        }

        // Clearing the flag lets canAdvertise report true again, so a later start can be tried.
        override fun onStartFailure(errorCode: Int) {
            isAdvertising = false
            AppLogger.addLog(name = "NAME_OPEN_GATT_SERVER_OPEN_FAIL", message = "GATT advertising fail: $errorCode", tag = logTag)
        }
    }

    val gattServerCallback = object : BluetoothGattServerCallback() {
        // Sets ignore duplicates, so repeated connect events leave one entry per device. Any state
        // other than connected drops the device from both sets, but currentDevice keeps the last
        // device that connected.
        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connections.add(device)
                currentDevice = device
            } else {
                connections.remove(device)
                subscriptions.remove(device)
            }
        }

        override fun onCharacteristicReadRequest(
            device: BluetoothDevice, requestId: Int, offset: Int, characteristic: BluetoothGattCharacteristic
        ) {
            // With no server assigned the request is dropped and no response is sent.
            val server = gattServer ?: return
            if (characteristic.uuid == ServiceUuids.READ_CHARACTERISTIC_UUID) {
                val value = credentials(wifiName, password)
                // Long reads come in parts. With value "ab\ncd" (5 bytes), offset 2 returns
                // "\ncd", and an offset of 5 or more returns an empty array.
                val part = if (offset < value.size) value.copyOfRange(offset, value.size) else ByteArray(0)
                server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, part)
            } else {
                // Any other characteristic is refused with GATT_FAILURE and no value.
                server.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, null)
            }
        }
    }

    companion object {
        /** The read characteristic's value: SSID and password, a line each. */
        fun credentials(wifiName: String, password: String): ByteArray = "$wifiName\n$password".toByteArray(Charsets.UTF_8)

        /** SSID and password from the read characteristic's value. */
        fun parseCredentials(value: ByteArray): Pair<String, String> {
            val text = String(value, Charsets.UTF_8)
            // Splits at the first newline, so newlines in the password survive. "Net\npw" gives
            // ("Net", "pw"), and "Net" with no newline gives ("Net", "").
            return text.substringBefore('\n') to text.substringAfter('\n', "")
        }
    }
}
