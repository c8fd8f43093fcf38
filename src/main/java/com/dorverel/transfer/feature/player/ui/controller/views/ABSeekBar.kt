package com.dorverel.transfer.feature.player.ui.controller.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * The player's progress bar: tells its listener when a drag or a tap on the bar starts and ends, and
 * marks the A-B repeat range while one is set.
 */
class ABSeekBar @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : AppCompatSeekBar(context, attributeSet), SeekBar.OnSeekBarChangeListener {

    interface SeekChangeListener {
        fun onSeekStart(bar: SeekBar)
        fun onSeekChanged(bar: SeekBar, isTouch: Boolean)
    }

    private var seekChangeListener: SeekChangeListener? = null
    /** The A-B repeat range in ms; -1 when none is set. */
    var repeatStart = -1
        private set
    var repeatEnd = -1
        private set
    private val rangePaint = Paint().apply { color = 0x99FFD54F.toInt() }

    init {
        setOnSeekBarChangeListener(this)
    }

    fun setSeekChangeListener(listener: SeekChangeListener?) {
        seekChangeListener = listener
    }

    override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(bar: SeekBar) {
        seekChangeListener?.onSeekStart(bar)
    }

    override fun onStopTrackingTouch(bar: SeekBar) {
        seekChangeListener?.onSeekChanged(bar, true)
    }

    fun enterABRepeatMode(start: Int, end: Int) {
        repeatStart = start
        repeatEnd = end
        invalidate()
    }

    fun exitABRepeatMode() {
        repeatStart = -1
        repeatEnd = -1
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (repeatStart < 0 || repeatEnd <= repeatStart || max <= 0) return
        val track = width - paddingLeft - paddingRight
        val left = paddingLeft + track * repeatStart.toFloat() / max
        val right = paddingLeft + track * repeatEnd.toFloat() / max
        val center = height / 2f
        canvas.drawRect(left, center - 3f, right, center + 3f, rangePaint)
    }
}
