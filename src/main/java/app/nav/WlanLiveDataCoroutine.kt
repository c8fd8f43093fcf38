/*
 * Calls the fragment's updateProtocol and then updateAllDeviceContent, in that order, whenever
 * this handler runs.
 */
package app.nav

import com.elvino.transfer.wlan.WLANConnectFragment

internal fun WLANConnectFragment.WlanLiveDataHandler.handleWlanLiveData() {
    this.fragment.updateProtocol()
    this.fragment.updateAllDeviceContent()
}
