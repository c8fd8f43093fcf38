package com.elvino.transfer.ext

import android.os.SystemClock
import android.view.View

private const val CLICK_INTERVAL = 500L

/** A click listener that ignores a second tap within 500 ms, such as a double tap. */
fun View.setClickListener(action: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= CLICK_INTERVAL) {
            lastClick = now
            action(it)
        }
    }
}
