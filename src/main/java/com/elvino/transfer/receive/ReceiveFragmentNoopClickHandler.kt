/*
 * Ignores the clicked view, which may be null, and asks the Wi-Fi controller facade to turn
 * Bluetooth on.
 */
package com.elvino.transfer.receive

import android.view.View
import app.wifi.WifiControllerFacade

object ReceiveFragmentNoopClickHandler : Function1<View?, Unit> {
    override fun invoke(view: View?) {
        WifiControllerFacade.setBluetoothEnabled(true)
    }
}
