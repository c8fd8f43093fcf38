package com.dorverel.transfer.feature.player.ui.subtitle.ui

import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.subtitle.dialog.DialogHeightUpdateListener
import app.subtitle.dialog.ErrorDialogHolder
import app.subtitle.dialog.ErrorDialogStartListener
import com.dorverel.transfer.feature.player.base.dialog.BaseDialog
import com.player.ui.R

/**
 * The small dialog shown while a subtitle is searched (state 0) or loaded (1); at state 2 it shrinks
 * to the success text and closes itself a moment later.
 */
class SubtitleLoadingDialog(context: Context) : BaseDialog(context) {

    val successText: String = context.getString(R.string.player_ui_subtitle_loaded)
    private var state = 0

    override fun getLayoutId() = R.layout.player_ui_subtitle_loading

    override fun initView(bundle: Bundle?) {
        showState()
    }

    fun updateState(state: Int) {
        this.state = state
        if (findViewById<View>(R.id.tvState) != null) showState()
    }

    fun addSubtitleLoadingCancelListener(listener: DialogInterface.OnCancelListener?): SubtitleLoadingDialog {
        setOnCancelListener(listener)
        return this
    }

    private fun showState() {
        val text = findViewById<TextView>(R.id.tvState)
        when (state) {
            0 -> text.setText(R.string.player_ui_subtitle_searching)
            1 -> text.setText(R.string.player_ui_subtitle_loading)
            else -> {
                findViewById<View>(R.id.pbLoading).visibility = View.GONE
                val parent = findViewById<LinearLayout>(R.id.llDialogParent)
                val holder = ErrorDialogHolder(this)
                ValueAnimator.ofInt(parent.height, parent.height / 2).apply {
                    duration = 300
                    addUpdateListener(DialogHeightUpdateListener(holder))
                    addListener(ErrorDialogStartListener(holder))
                    start()
                }
                parent.postDelayed({ if (isShowing) dismiss() }, 1500)
            }
        }
    }
}
