package com.dorverel.transfer.feature.player.ui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The cast remote's row of keys: rewind, volume down, play/pause (its icon set by
 * setDrawableCenter), volume up, fast forward; each tap goes to the ControlClickListener.
 */
class CastControllerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface ControlClickListener {
        fun onVolumeDownClick()
        fun onFastForwardClick()
        fun onVolumeUpClick()
        fun onRewindClick()
        fun onPlayPauseClick()
    }

    private var listener: ControlClickListener? = null
    private val center = ImageView(context)

    init {
        gravity = Gravity.CENTER
        key("<<") { it.onRewindClick() }
        key("Vol -") { it.onVolumeDownClick() }
        addView(center, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        center.setOnClickListener { listener?.onPlayPauseClick() }
        key("Vol +") { it.onVolumeUpClick() }
        key(">>") { it.onFastForwardClick() }
    }

    private fun key(label: String, click: (ControlClickListener) -> Unit) {
        addView(TextView(context).apply {
            text = label
            gravity = Gravity.CENTER
            setOnClickListener { listener?.let(click) }
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setClickListener(listener: ControlClickListener) {
        this.listener = listener
    }

    fun setDrawableCenter(resId: Int) {
        center.setImageResource(resId)
    }
}
