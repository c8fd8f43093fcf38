/*
 * Runs the optional onEnd callback when its animator ends, which also happens after a cancel; with
 * a null callback, ending does nothing.
 */
package app.floatwindow.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.PointF

import com.dorverel.transfer.feature.player.ui.floatwindow.impl.FloatView

class PivotAnimationEndListener(view: FloatView, startX: Int, private val pivot: PointF, startY: Int, private val onEnd: (() -> Unit)?) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animator: Animator) {
        onEnd?.invoke()
    }
}
