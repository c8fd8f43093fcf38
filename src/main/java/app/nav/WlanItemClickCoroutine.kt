/*
 * Passes a tapped WLAN device to the fragment's connect listener. If no listener is set, the safe
 * call makes the tap do nothing.
 */
package app.nav

import app.transfer.profile.UserProfile
import com.elvino.transfer.wlan.WLANConnectFragment

internal fun WLANConnectFragment.WlanItemClickHandler.handleWlanItemClick(device: UserProfile) {
    this.fragment.onWLANConnectListener?.onDeviceSelected(device)
}
