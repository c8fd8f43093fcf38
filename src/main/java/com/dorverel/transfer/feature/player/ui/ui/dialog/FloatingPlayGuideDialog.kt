package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.app.AlertDialog
import android.content.Context
import com.player.ui.R
import player.presenter.PlayerPresenter
import shared.app.module.media.video.player.guide.state.FloatingGuideState

/**
 * Offers to turn on float play (the video goes on in a small window when the page is left). The
 * result callback hears true when the user turns it on, false otherwise.
 */
class FloatingPlayGuideDialog(private val context: Context, private val presenter: PlayerPresenter) {
    private var resultCallback: ((Boolean) -> Unit)? = null

    fun setResultCallback(callback: (Boolean) -> Unit) {
        resultCallback = callback
    }

    fun show() {
        FloatingGuideState.isShown = true
        var result = false
        AlertDialog.Builder(context)
            .setMessage(R.string.player_float_guide_tip)
            .setPositiveButton(R.string.player_float_guide_on) { _, _ -> result = true }
            .setNegativeButton(R.string.player_float_permission_later, null)
            .setOnDismissListener {
                FloatingGuideState.isShown = false
                resultCallback?.invoke(result)
            }
            .show()
    }
}
