/*
 * When the window's animator ends, detaches all its listeners, clears owner.animator, then tells
 * the builder's drag config that the animation finished.
 */
package app.floatwindow.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimatorCleanupListener(private val owner: FloatWindowImpl) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        owner.animator!!.let {
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            owner.animator = null
        }
        owner.builder.dragConfig?.onAnimEnd()
    }
}
