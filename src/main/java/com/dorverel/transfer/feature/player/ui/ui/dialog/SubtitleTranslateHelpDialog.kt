/*
 * Shows a help dialog with an illustration and a "got it" button. Tapping the button opens the
 * subtitle settings screen only if the setter enabled it beforehand, and then always closes the
 * help dialog. The flag is false by default, so callers that never call the setter, such as the
 * translate dialog, just close the help. The settings screen's delay changes go to the active
 * subtitle controller, and its style changes go to SubtitleManager.
 */
package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import player.subtitle.SubtitleManager
import app.player.media.util.dpToPxInt
import app.player.media.util.showFragment
import com.bumptech.glide.Glide
import com.player.ui.R
import com.dorverel.transfer.feature.player.base.dialog.BaseDialog
import com.dorverel.transfer.feature.player.ui.subtitle.ui.SubtitleSettingDialogFragment
import app.skin.ResourceUtil

class SubtitleTranslateHelpDialog(context: Context, val sessionTag: String ="") : BaseDialog(context) {
    private var isShowSubtitleSettingDialog = false

    override fun initView(bundle: Bundle?) {
        findViewById<TextView>(R.id.gotItTv).setTextColor(ResourceUtil.getColor(context, R.color.player_ui_colorPrimary))
        // This is the same drawable the translate dialog preloads, so Glide can reuse its copy
        // when it has one.
        Glide.with(context)
                .load(R.drawable.icon_translate_help_top_pic)
                .into(findViewById<ImageView>(R.id.logoIv))
        findViewById<TextView>(R.id.gotItTv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                showSubtitleSettingDialog()
                dismiss()
            }
        })
    }
    private fun showSubtitleSettingDialog() {
        // The flag is read at click time, so the setter must be called before the user taps the
        // button.
        if(isShowSubtitleSettingDialog) {
            val dialog = SubtitleSettingDialogFragment.newInstance(sessionTag).apply {
                fullScreen = true
            }
            // If no controller is active, the safe call drops the offset without any effect.
            dialog.updateOffsetListener = { offset ->
                SubtitleManager.activeController?.applyDelay(offset)
            }
            dialog.customizationListener = { customization ->
                SubtitleManager.applyCustomization(customization)
            }
            // The fragment is shown through the dialog's context, which has to be able to host it.
            dialog.showFragment(context)
        }
    }

    /**
     * This returns the dialog itself so the call can be chained before show().
     */
    fun setShowSubtitleSettingDialog(isShowSubtitleSettingDialog: Boolean):SubtitleTranslateHelpDialog{
        this.isShowSubtitleSettingDialog = isShowSubtitleSettingDialog
        return this
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_subtitle_translate_help
    }

    override fun getWidth(): Int {
        return context.dpToPxInt(320f)
    }

    override fun getHeight(): Int {
        // The help dialog is 15 dp taller than the translate dialog, while the width stays the
        // same.
        return context.dpToPxInt(335f)

    }

    override fun getBackgroundColor(): Int {
        return Color.parseColor("#cc292929")
    }

    override fun getBackgroundRoundRadius(): Int {
        return context.dpToPxInt(4f)
    }
}
