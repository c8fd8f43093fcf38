package com.dorverel.transfer.feature.player.base.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** A horizontal progress bar whose progress slides to each new value (0..100). */
class SmoothProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    init {
        max = 100
    }

    fun setSmoothProgress(progress: Int) {
        ObjectAnimator.ofInt(this, "progress", this.progress, progress).setDuration(200).start()
    }
}
