/*
 * Each animation frame moves and resizes the FloatView toward startX by startY as the target width
 * and height, shifting x and y by the size change scaled by the pivot. It then reports the
 * geometry to moveCallback and pushes the params to the window manager.
 */
package app.floatwindow.controller

import android.animation.ValueAnimator
import android.graphics.PointF

import com.dorverel.transfer.feature.player.ui.floatwindow.impl.FloatView

class PositionUpdateListener(private val view: FloatView, private val startX: Int, private val pivot: PointF,
                             private val startY: Int,
                             callback: () -> Unit) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val percent = animator.animatedValue as Float
        val layoutParams = view.layoutParams
        // x is computed from the width before it changes, so pivot.x 1 keeps the right edge fixed:
        // x 100, width 600, target 400 and percent 0.5 give x 200 and width 500, with the right
        // edge still at 700.
        val newX = (layoutParams.x - (startX - layoutParams.width) * pivot.x * percent).toInt()
        layoutParams.x = newX
        layoutParams.y = (layoutParams.y - (startY - layoutParams.height) * pivot.y * percent).toInt()
        view.windowX = layoutParams.x
        view.windowY = layoutParams.y
        layoutParams.width = (layoutParams.width + (startX - layoutParams.width) * percent).toInt()
        layoutParams.height = (layoutParams.height + (startY - layoutParams.height) * percent).toInt()
        view.moveCallback?.invoke(layoutParams.x, view.windowY, view.layoutParams.width, view.layoutParams.height)
        try {
            view.windowManager.updateViewLayout(view.rootLayout, layoutParams)
        } catch (ignored: Exception) {
        }

    }
}
