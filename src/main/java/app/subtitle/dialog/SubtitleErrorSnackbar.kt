/*
 * Shows a subtitle error as a custom snackbar attached to the host activity's content view, with
 * the message taken from a string resource. The inflated layout supplies retry and close buttons,
 * wired to SearchAgainListener and DismissListener around the same snackbar. If no host activity,
 * content view or first child is found, the chain stops and nothing is shown.
 */
package app.subtitle.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.player.media.util.MediaUtilsKt.dpToPxInt
import app.player.media.util.MediaUtilsKt.getHostActivity
import com.google.android.material.snackbar.Snackbar

object SubtitleErrorSnackbar {
    fun showErrorSnackbar(context: Context, textId: Int, callBack: () -> Any?) {
        val errorText = context.getString(textId)
        getHostActivity(context)?.let {
            it.findViewById<ViewGroup>(android.R.id.content)
        }?.let {
            // The snackbar anchors on the first child of the content view; getChildAt returns null
            // when there is none, which ends the chain.
            it.getChildAt(0)
        }?.let {
            Snackbar.make(it, "", Snackbar.LENGTH_LONG)
        }?.also { snackbar ->
            (snackbar.view as Snackbar.SnackbarLayout).also { snackbarLayout ->
                snackbar.view.setBackgroundColor(Color.TRANSPARENT)
                (snackbarLayout.layoutParams as FrameLayout.LayoutParams).also {
                    it.setMargins(0, 0, 0, dpToPxInt(context, 40f))
                    it.height = FrameLayout.LayoutParams.WRAP_CONTENT
                    it.width = FrameLayout.LayoutParams.WRAP_CONTENT
                    it.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                }
                val snackbarView = LayoutInflater.from(context).inflate(
                    com.player.ui.R.layout.player_ui_subtitle_error, null
                ).also {
                    val tvTips = it.findViewById<TextView>(com.player.ui.R.id.tvTips)
                    val dismiss = it.findViewById<View>(com.player.ui.R.id.ivClose)
                    it.findViewById<View>(com.player.ui.R.id.searchAgain)
                        .setOnClickListener(SearchAgainListener(callBack, snackbar))
                    dismiss.setOnClickListener(DismissListener(snackbar))
                    tvTips.text = errorText
                }
                // Index 0 places the custom view ahead of the snackbar's own children.
                snackbarLayout.addView(snackbarView, 0)
                snackbar.show()
            }
        }
    }
}
