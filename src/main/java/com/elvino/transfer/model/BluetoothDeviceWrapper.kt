/*
 * Pairs a Bluetooth device with a display name, an icon resource and an update time.
 */
package com.elvino.transfer.model

import android.bluetooth.BluetoothDevice

data class BluetoothDeviceWrapper(
    var deviceName: String = "",
    var deviceLogoRes: Int = 0,
    var updateTime: Long = 0L,
    var bluetoothDevice: BluetoothDevice? = null
) {
    /**
     * Equality uses only the name and icon, so two different devices with the same name and icon
     * count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is BluetoothDeviceWrapper && other.deviceName == this.deviceName
                && other.deviceLogoRes == this.deviceLogoRes
    }

    /**
     * For "Phone" and 3 this hashes "Phone3", which matches the fields that equals compares.
     */
    override fun hashCode(): Int {
        return (this.deviceName + this.deviceLogoRes).hashCode()
    }

}
