/*
 * Holds five fixed UUIDs and exposes them under GATT role names through getters, so each role name
 * returns the current value of its backing field; because serviceUuid4 is a var, reassigning it
 * changes what DESCRIPTOR_UUID returns.
 */
package app.hotspot

import java.util.UUID

internal object ServiceUuids {// 定义一些自定义的服务ID
    val serviceUuid1: UUID = UUID.fromString("00001111-0000-1000-8000-00805F9B34FB")
    val serviceUuid2: UUID = UUID.fromString("00002222-0000-1000-8000-00805F9B34FB")
    val serviceUuid3: UUID = UUID.fromString("00003333-0000-1000-8000-00805F9B34FB")
    var serviceUuid4 = UUID.fromString("00004444-0000-1000-8000-00805f9b34fb")
    val serviceUuid5: UUID = UUID.fromString("00005555-0000-1000-8000-00805F9B34FB")

    /** The names the GATT server and its reader use. */
    val SERVICE_UUID: UUID get() = serviceUuid1
    val NOTIFY_CHARACTERISTIC_UUID: UUID get() = serviceUuid2
    val READ_CHARACTERISTIC_UUID: UUID get() = serviceUuid3
    val DESCRIPTOR_UUID: UUID get() = serviceUuid4
    val WRITE_CHARACTERISTIC_UUID: UUID get() = serviceUuid5
}
