/*
 * When the animation starts, sets the owner view's tvState text to its successText, so the label
 * changes as soon as the animation begins.
 */
package app.subtitle.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.TextView
import com.player.ui.R

class ErrorDialogStartListener(private val dialog: ErrorDialogHolder) :

    AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        dialog.owner.findViewById<TextView>(R.id.tvState).also {
            it.text = dialog.owner.successText
        }
    }
}
