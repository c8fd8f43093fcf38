/*
 * Runs onConnected once, on the first connectivity broadcast that arrives while the app context
 * reports a network connection, then stops listening. Broadcasts that arrive without a connection
 * leave the receiver registered.
 */
package com.dorverel.transfer.feature.ad.mediator.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import app.util.AppHelper.logChunkedInfo
import app.player.media.util.isNetworkConnected

class NetworkConnectedReceiver(
    private val appContext: Context,
    private val onConnected: Runnable,
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION
            && appContext.isNetworkConnected()
        ) {
            logChunkedInfo("ad-manager", "onReceive, isConected")
            onConnected.run()
            // This requires the receiver to be registered on appContext. Android rejects an
            // unregister call for a receiver that is not registered there.
            appContext.unregisterReceiver(this)
        }
    }
}
