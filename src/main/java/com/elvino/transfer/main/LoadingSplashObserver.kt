/*
 * Reacts to a ping result that is a pair of connection type and a flag. It acts only when the pair
 * is non-null and the flag is true: it logs a splash event for the two known types, then stops and
 * resets pinging.
 */
package com.elvino.transfer.main

import androidx.lifecycle.Observer
import app.hotspot.NetPingHelper
import app.util.Analytics

internal val LoadingSplashObserver: Observer<Pair<String, Boolean>?> =
    Observer<Pair<String, Boolean>?> {
        it?.let {
            if (it.second) {
                when (it.first) {
                    "TYPE_WIFI" -> {
                        Analytics.tracker.trackEventSimple("wifi_splash")
                    }

                    "TYPE_MOBILE" -> {
                        Analytics.tracker.trackEventSimple("mobile_splash")
                    }
                }
                // Stops any pending ping, marks pinging paused and clears its type, so no further
                // result arrives until something restarts it.
                NetPingHelper.handler.removeCallbacks(NetPingHelper.pingTask)
                NetPingHelper.paused = true
                NetPingHelper.pingTask.type = ""
                // Resetting to null re-notifies this observer, which ignores null through the
                // it?.let guard, so this does not loop.
                NetPingHelper.pingResult.value = null
            }
        }
    }
