/*
 * Whenever the sender launcher reports its settings result, whether or not it succeeded, this
 * waits until the fragment is resumed and then moves it to the permission page.
 */
package com.elvino.transfer.whatsapp.ui

import androidx.lifecycle.lifecycleScope
import app.sender.FileSenderLauncher

class SettingLaunchListener(private val fragment: WhatsAppMediaDetailFragment) : FileSenderLauncher.OnSettingLaunchListener {

    override fun onSettingLaunchSuccess(success: Boolean) {
        fragment.lifecycleScope.launchWhenResumed {
            fragment.handleSenderToPermissionPage()
        }
    }
}
