package com.dorverel.transfer.feature.player.ui.controller.views

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/** The player's progress bar: tells its listener when a drag or a tap on the bar ends. */
class ABSeekBar @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : AppCompatSeekBar(context, attributeSet), SeekBar.OnSeekBarChangeListener {

    interface SeekChangeListener {
        fun onSeekChanged(bar: SeekBar, isTouch: Boolean)
    }

    private var seekChangeListener: SeekChangeListener? = null

    init {
        setOnSeekBarChangeListener(this)
    }

    fun setSeekChangeListener(listener: SeekChangeListener?) {
        seekChangeListener = listener
    }

    override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(bar: SeekBar) {
    }

    override fun onStopTrackingTouch(bar: SeekBar) {
        seekChangeListener?.onSeekChanged(bar, true)
    }
}
