/*
 * Process-wide holder of a GattServerWrapper reference, which starts null; getInstance creates the
 * holder under a lock on the companion unless INSTANCE is already set.
 */
package app.nav.holder

import app.nav.gatt.GattServerWrapper

class InstanceHolder {

    var store: GattServerWrapper? = null

    companion object {
        @JvmField
        @Volatile
        var INSTANCE: InstanceHolder? = null

        fun getInstance(): InstanceHolder {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: InstanceHolder().also { INSTANCE = it }
            }
        }
    }

}
