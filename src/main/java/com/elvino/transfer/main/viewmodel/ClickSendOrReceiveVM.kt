package com.elvino.transfer.main.viewmodel

import android.os.SystemClock
import androidx.lifecycle.ViewModel

/** Whether Send or Receive was tapped since the main screen was entered, and how long ago that was. */
class ClickSendOrReceiveVM : ViewModel() {

    private var enterTime = SystemClock.elapsedRealtime()

    var sorClicked = false
        private set

    /** Milliseconds since the main screen was entered. */
    val elapsedTime: Long
        get() = SystemClock.elapsedRealtime() - enterTime

    fun enterMain() {
        enterTime = SystemClock.elapsedRealtime()
        sorClicked = false
    }

    fun sorClick() {
        sorClicked = true
    }
}
