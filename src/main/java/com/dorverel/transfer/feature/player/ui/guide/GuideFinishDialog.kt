package com.dorverel.transfer.feature.player.ui.guide

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import app.service.ServiceLocator
import com.dorverel.transfer.feature.player.base.dialog.BaseDialog
import com.player.ui.R
import player.cast.PlayerService

/** The guide's last step: congratulations, with OK and a "Rate us" that opens the rating. */
class GuideFinishDialog(private val activity: Activity, private val from: String) : BaseDialog(activity) {
    var isRateUs = false

    override fun getLayoutId() = R.layout.player_ui_dialog_common

    override fun initView(bundle: Bundle?) {
        findViewById<TextView>(R.id.tvDialogTitle).setText(R.string.player_ui_guide_finish_title)
        findViewById<TextView>(R.id.tvDialogContent).setText(R.string.player_ui_guide_finish_content)
        findViewById<TextView>(R.id.tvDialogCancel).apply {
            setText(R.string.player_ui_guide_rate_us)
            setOnClickListener {
                isRateUs = true
                dismiss()
                ServiceLocator.get(PlayerService::class.java)?.openRate(activity, from)
            }
        }
        findViewById<TextView>(R.id.tvDialogOk).apply {
            setText(R.string.ok)
            setOnClickListener { dismiss() }
        }
    }
}
