/*
 * Animates a dialog's height: each frame writes the animator's integer value into the
 * llDialogParent layout height, then requests layout so the new size appears.
 */
package app.subtitle.dialog

import android.animation.ValueAnimator
import android.widget.LinearLayout
import com.player.ui.R

class DialogHeightUpdateListener(
    private val dialog: ErrorDialogHolder
) :

    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        dialog.owner.findViewById<LinearLayout>(R.id.llDialogParent).also {
            (it.layoutParams).height = animation.animatedValue as Int
        }
        dialog.owner.findViewById<LinearLayout>(R.id.llDialogParent).requestLayout()
    }
}
