/*
 * Lets the user pick up to 23 hours 59 minutes, starting at 30 minutes. On OK, it passes the total
 * to the listener both in milliseconds and in minutes, then closes.
 */
package com.dorverel.transfer.feature.player.base.sleep

import android.os.Bundle
import android.widget.NumberPicker
import android.widget.TextView
import com.dorverel.transfer.feature.player.base.R
import com.dorverel.transfer.feature.player.base.dialog.BaseChildDialogFragment
import java.util.concurrent.TimeUnit

/** A sleep timer of the user's own length: hours and minutes; OK hands the time (ms) on. */
class SleepCustomDialogFragment : BaseChildDialogFragment() {
    /**
     * Only one listener is kept; with none set, OK just closes.
     */
    private var listener: ((time: Long, minutes: Int) -> Unit)? = null

    fun setTimeSelectListener(listener: (time: Long, minutes: Int) -> Unit) {
        this.listener = listener
    }

    override fun getLayoutId() = R.layout.dialog_sleep_custom

    override fun initView(savedInstanceState: Bundle?) {
        val hours = requireView().findViewById<NumberPicker>(R.id.npHour).apply { minValue = 0; maxValue = 23 }
        val minutes = requireView().findViewById<NumberPicker>(R.id.npMinute).apply { minValue = 0; maxValue = 59; value = 30 }
        requireView().findViewById<TextView>(R.id.tvOk).setOnClickListener {
            val total = hours.value * 60 + minutes.value
            // A zero total calls no listener and only closes. For example, 1 hour and 30 minutes
            // gives 90 minutes, which is 5,400,000 ms.
            if (total > 0) listener?.invoke(TimeUnit.MINUTES.toMillis(total.toLong()), total)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }
    }
}
