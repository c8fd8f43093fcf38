/*
 * Casts each emitted value to Boolean? and forwards it to a ReceiveFragment method chosen by kind.
 * Kind 0 reports location changes and kind 1 Bluetooth enabling, while kind 2 restarts the hotspot
 * only on true.
 */
package com.elvino.transfer.receive

import androidx.lifecycle.Observer

class ReceiveFragmentObserver<T>(private val kind: Int, private val target: Any?) : Observer<T?> {
    override fun onChanged(value: T?) {
        // A value that is not a Boolean throws ClassCastException here, whatever T is.
        val b = value as Boolean?

        when (kind) {
            0 -> (target as ReceiveFragment).handleLocationChange(b)
            1 -> (target as ReceiveFragment).handleEnableBluetooth(b)
            2 -> {
                if (b != null && b) {
                    (target as ReceiveFragment).restartHotspot()
                }
            }
            else -> throw NullPointerException()
        }
    }
}
