/*
 * When external media is mounted or ejected, drops StorageHelper's cached save path and invokes
 * every callback held in StorageHelper.pages.
 */
package com.dorverel.transfer.feature.extfilehelper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.storage.StorageHelper

class MediaMountedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_MEDIA_MOUNTED,
            Intent.ACTION_MEDIA_EJECT -> {
                // Cleared before the callbacks run, so none of them sees the path from the old
                // storage state.
                StorageHelper.savePath = null

                StorageHelper.pages.forEach {
                    it.invoke()
                }
            }
        }
    }
}
