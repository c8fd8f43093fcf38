/*
 * Watches the peer profile list and, once it has a connectable profile, picks a peer and tells the
 * helper's listener to enter transfer.
 */
package com.elvino.transfer.receive.helper

import androidx.lifecycle.Observer
import app.transfer.profile.UserProfile
import com.elvino.transfer.helper.ConnectTransferHelper

class UserProfileObserver(private val helper: ManualCreateHotspotHelper) :
    Observer<List<UserProfile>> {

    override fun onChanged(value: List<UserProfile>?) {
        if (value.isNullOrEmpty()) return
        if (!ConnectTransferHelper.hasConnectableProfile(value)) return

        // Detached first so later list updates cannot enter transfer twice.
        helper.connectTransferHelper.userProfileLiveData.removeObserver(this)
        // Skips WLAN profiles not yet wifi-connected, e.g. [unconnected WLAN, connected WLAN]
        // picks the second.
        helper.connectTransferHelper.setConnectUserProfile(value.first { !(it.isWLAN && !it.isWifiConnect) })
        helper.listener?.onReceiveEnterTransfer()
    }
}
