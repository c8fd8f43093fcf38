/*
 * Turns the view into a page-transition target. The cube methods shift it sideways by a fraction
 * of its width and turn it about one vertical edge. The fade method ties opacity to a small
 * downward offset. Both sizes are fixed at first use.
 */
package com.elvino.transfer.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

open class AnimConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * If the view has no height yet, screen height is used instead, and later size changes are
     * never picked up.
     */
    private val animHeight by lazy {
        if (height == 0) {
            resources.displayMetrics.heightPixels
        } else {
            height
        }
    }

    private val animWidth by lazy {
        if (width == 0) {
            resources.displayMetrics.widthPixels
        } else {
            width
        }
    }

    fun setCubeLeft(trans: Float) {
        translationX = animWidth * trans
        rotationY = trans * 30
        pivotX = animWidth.toFloat()
        pivotY = animHeight.toFloat() / 2
    }

    fun setCubeRight(trans: Float) {
        translationX = animWidth * trans
        rotationY = trans * 30
        pivotX = 0f
        pivotY = animHeight.toFloat() / 2
    }

    /**
     * For trans 0.5 and 1000 px height: alpha 0.5, shifted 50 px down; at 1 it is opaque and in
     * place.
     */
    fun setFadeTrans(trans: Float) {
        alpha = (trans)
        translationY = (1 - trans) * ((animHeight / 10F))
    }
}
