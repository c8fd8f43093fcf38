/*
 * Holds the receive screen's hotspot status as one of two string constants, starting as closed,
 * inside a ViewModel that outlives configuration changes.
 */
package com.elvino.transfer.receive

import androidx.lifecycle.ViewModel

class ReceiveViewModel : ViewModel() {
    companion object {
        const val STATUS_HOTSPOT_CLOSE = "STATUS_HOTSPOT_CLOSE"
        const val STATUS_HOTSPOT_OPEN = "STATUS_HOTSPOT_OPEN"
    }

    var currentStatus: String = STATUS_HOTSPOT_CLOSE
}
