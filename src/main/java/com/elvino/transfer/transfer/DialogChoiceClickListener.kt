/*
 * Click handler for a two-choice prompt: choice 0 exits the fragment, enables WLAN transfer and
 * logs "1"; choice 1 exits and logs "0"; any other choice does nothing.
 */
package com.elvino.transfer.transfer

import android.view.View
import app.util.Analytics
import app.util.AppHelper

class DialogChoiceClickListener(private val choice: Int, private val fragment: TransferFinishFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (choice) {
            0 -> {
                fragment.exit()
                AppHelper.setWlanTransferEnabled(true)
                Analytics.trackEvent("defaultpop", "act", "1")
            }

            1 -> {
                fragment.exit()
                Analytics.trackEvent("defaultpop", "act", "0")
            }

            else -> {

            }
        }
    }

}
