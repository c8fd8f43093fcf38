package com.dorverel.transfer.feature.player.base.widget.verticalseekbar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/** A seek bar that stands upright: its minimum at the bottom. */
class VerticalSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {
    init {
        rotation = 270f
    }
}
