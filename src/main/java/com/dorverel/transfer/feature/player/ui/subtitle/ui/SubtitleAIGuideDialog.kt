/*
 * Shows a guide dialog for the player session identified by sessionTag over a translucent dark
 * background, and reports both its showing and its closing as subtitle_action analytics events.
 * Its search button replaces the guide with the online subtitle dialog, preset to English.
 */
package com.dorverel.transfer.feature.player.ui.subtitle.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.player.ui.R
import com.dorverel.transfer.feature.player.base.dialog.BaseDialog
import com.dorverel.transfer.feature.subtitle.language.SubLanguage
import app.analytics.AnalyticsEvent
import app.util.AppHelper
import app.main.modules.base.support.util.LazyUtils.createLazy
import app.util.LazyUtils
import player.presenter.PlayerPresenter

class SubtitleAIGuideDialog(context: Context, private val sessionTag: String) : BaseDialog(context) {

    private val mPresenter by createLazy {
        PlayerPresenter.getPresenter(sessionTag)
    }

    override fun getLayoutId() = R.layout.player_ui_dialog_online_subtitle_ai_guide

    override fun getBackgroundColor(): Int {
        return Color.parseColor("#cc292929")
    }

    override fun initView(bundle: Bundle?) {
        (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent)
            .addParam("act", "ai_guide_show")
            .send()
        // Sets the presenter's detached flag as soon as the guide's view is set up.
        mPresenter.detached = true
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { onBackPressed() }
        // Dismisses the guide first, then saves en as the subtitle_language setting and gives the
        // online dialog an English SubLanguage, tagged as coming from ai_guide.
        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            dismiss()
            val onlineSubDialog = SubtitleOnlineDialog(context, false, tag = sessionTag, from = "ai_guide")
            LazyUtils.setSetting("subtitle_language", "en")
            onlineSubDialog.curSubLanguage = SubLanguage("eng", "en", "English", true, true)
            onlineSubDialog.show()
        }
    }

    /**
     * The close icon also comes through here, so both the icon and the system back key send
     * ai_guide_close after the base handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        (AppHelper.getServiceConfig("subtitle_action") as AnalyticsEvent)
            .addParam("act", "ai_guide_close")
            .send()
    }
}
