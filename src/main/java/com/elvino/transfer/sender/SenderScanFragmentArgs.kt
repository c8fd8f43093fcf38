/*
 * Rebuilds the sender tab's arguments from a navigation Bundle. Both "type" and "state" are
 * required, and a missing one makes requireNotNull throw IllegalArgumentException.
 */
package com.elvino.transfer.sender

import android.os.Bundle
import androidx.navigation.NavArgs

/** The sender tab's arguments (page type and state), handed on by the host. */
data class SenderScanFragmentArgs(val type: String, val state: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SenderScanFragmentArgs {
            // Sets the class loader so that the bundle unparcels with this app's classes.
            bundle.setClassLoader(SenderScanFragmentArgs::class.java.classLoader)
            val type = requireNotNull(bundle.getString("type")) { "Required argument \"type\" is missing" }
            val state = requireNotNull(bundle.getString("state")) { "Required argument \"state\" is missing" }
            return SenderScanFragmentArgs(type, state)
        }
    }
}
