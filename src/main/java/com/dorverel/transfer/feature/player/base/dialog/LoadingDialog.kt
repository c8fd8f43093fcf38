package com.dorverel.transfer.feature.player.base.dialog

import android.app.ProgressDialog
import android.content.Context

/** A spinner with a message while the player waits (sDialog: the one shown for casting). */
@Suppress("DEPRECATION")
class LoadingDialog(context: Context, message: String) : ProgressDialog(context) {
    init {
        setMessage(message)
        setCancelable(true)
    }

    companion object {
        @JvmField
        var sDialog: LoadingDialog? = null
    }
}
