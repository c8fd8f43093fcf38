/*
 * Reports a hotspot timeout as a receive failure tagged TIMEOUT_FAIL. The failure is deferred
 * until the fragment's lifecycle is at least resumed.
 */
package com.elvino.transfer.receive

import androidx.lifecycle.lifecycleScope
import app.base.core.hotspot.HotspotStateManager

class HotspotTimeoutListener(private val fragment: ReceiveFragment) : HotspotStateManager.TimeoutListener {
    override fun onHotspotTimeout() {
        fragment.lifecycleScope.launchWhenResumed {
            fragment.showCreateReceiveFail("TIMEOUT_FAIL")
        }
    }
}
