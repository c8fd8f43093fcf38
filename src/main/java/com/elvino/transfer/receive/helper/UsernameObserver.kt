package com.elvino.transfer.receive.helper

import androidx.lifecycle.Observer

/** Starts the manual hotspot's receive session under the user's name, and again when it changes. */
class UsernameObserver(private val helper: ManualCreateHotspotHelper) : Observer<String?> {
    override fun onChanged(value: String?) {
        helper.startCreating(value ?: "")
    }
}
