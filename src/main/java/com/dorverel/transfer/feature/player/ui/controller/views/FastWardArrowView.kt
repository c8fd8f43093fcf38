package com.dorverel.transfer.feature.player.ui.controller.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/** The arrow beside the seek overlay's time; [scaleAnimator] pulses it while a seek runs. */
class FastWardArrowView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : View(context, attributeSet) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val arrow = Path()

    @JvmField
    val scaleAnimator: ValueAnimator = ValueAnimator.ofFloat(1F, 1.2F, 1F).apply {
        duration = 600L
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            val scale = it.animatedValue as Float
            scaleX = scale
            scaleY = scale
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        arrow.reset()
        arrow.moveTo(0F, 0F)
        arrow.lineTo(width.toFloat(), height / 2F)
        arrow.lineTo(0F, height.toFloat())
        arrow.close()
        canvas.drawPath(arrow, paint)
    }
}
