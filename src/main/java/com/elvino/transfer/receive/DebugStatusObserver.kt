package com.elvino.transfer.receive

import androidx.lifecycle.Observer
import com.elvino.transfer.model.LogStatus

/** The receive page's debug window: kind 0 shows a log line, kind 1 a debug status. */
class DebugStatusObserver<T>(private val kind: Int, private val fragment: ReceiveFragment) : Observer<T> {
    override fun onChanged(value: T) {
        when (kind) {
            0 -> fragment.updateDebugStatusLog(value as LogStatus?)
            else -> fragment.updateDebugStatusLog(value as String?)
        }
    }
}
