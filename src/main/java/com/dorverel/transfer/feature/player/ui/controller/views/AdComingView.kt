package com.dorverel.transfer.feature.player.ui.controller.views

import android.content.Context
import android.os.CountDownTimer
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.player.ui.R

/**
 * The "ad coming" prompt that slides in at the right of the controls and counts down to the ad;
 * onCountDownFinish runs when the count reaches zero.
 */
class AdComingView(context: Context) : FrameLayout(context) {
    @JvmField var countDownTimer: CountDownTimer? = null
    @JvmField var rightMargin = 0
    @JvmField var adType = 0
    @JvmField var secondsLeft = 3
    private var onCountDownFinish: (() -> Unit)? = null
    private val text = TextView(context).apply {
        setTextColor(0xFFFFFFFF.toInt())
        setBackgroundColor(0x99000000.toInt())
        setPadding(24, 12, 24, 12)
    }

    init {
        addView(text)
    }

    fun setOnCountDownFinish(action: () -> Unit) {
        onCountDownFinish = action
    }

    fun updateContent() {
        text.text = context.getString(R.string.player_ad_coming, secondsLeft)
    }

    fun getDimension(id: Int) = resources.getDimension(id)

    fun createLayoutParams() = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.END or Gravity.CENTER_VERTICAL).also { it.rightMargin = rightMargin }

    /** Counts down once the prompt is in place. */
    fun startCountDown() {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(secondsLeft * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                secondsLeft = ((millisUntilFinished + 999) / 1000).toInt()
                updateContent()
            }

            override fun onFinish() {
                onCountDownFinish?.invoke()
            }
        }.start()
    }
}
