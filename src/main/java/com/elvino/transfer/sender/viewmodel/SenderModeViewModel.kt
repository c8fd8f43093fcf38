package com.elvino.transfer.sender.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

/**
 * Where the user is in a send, scoped to the Activity: picking files to send (sender mode), on
 * the transfer page, and whether the transfer page is on the back stack.
 */
class SenderModeViewModel : ViewModel() {
    private var inSenderMode = false
    private var enterTransferView = false
    private var transPageExist = false

    /** The picker opened from [fragment] now picks files to send. */
    fun enterSenderMode(fragment: Fragment) {
        inSenderMode = true
    }

    fun exitSenderMode() {
        inSenderMode = false
    }

    fun isInSenderMode() = inSenderMode

    fun enterTransferView() {
        enterTransferView = true
    }

    fun exitTransferView() {
        enterTransferView = false
    }

    fun isEnterTransferView() = enterTransferView

    fun setTransPageExist(exist: Boolean) {
        transPageExist = exist
    }

    fun isTransPageExist() = transPageExist
}
