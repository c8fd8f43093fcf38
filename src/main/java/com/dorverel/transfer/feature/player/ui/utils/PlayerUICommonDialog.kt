package com.dorverel.transfer.feature.player.ui.utils

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorverel.transfer.feature.player.base.dialog.BaseDialog
import com.player.ui.R

/**
 * The player's two-button message dialog: a title, a message, and cancel and OK buttons, each of
 * which closes the dialog and runs its action. An empty button text hides that button.
 */
open class PlayerUICommonDialog(
    context: Context,
    private val title: String,
    private val message: String,
    private val cancelText: String,
    private val okText: String,
    private val onCancel: () -> Unit,
    private val onOk: () -> Unit
) : BaseDialog(context) {

    override fun getLayoutId() = R.layout.player_ui_dialog_common

    override fun initView(bundle: Bundle?) {
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tvDialogTitle).text = title
        findViewById<TextView>(R.id.tvDialogContent).text = message
        bindButton(findViewById(R.id.tvDialogCancel), cancelText, onCancel)
        bindButton(findViewById(R.id.tvDialogOk), okText, onOk)
    }

    private fun bindButton(button: TextView, text: String, action: () -> Unit) {
        button.text = text
        button.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        button.setOnClickListener {
            dismiss()
            action()
        }
    }
}
