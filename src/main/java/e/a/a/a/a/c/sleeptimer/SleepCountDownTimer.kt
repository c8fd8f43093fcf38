/*
 * Count-down timer that forwards each tick's remaining milliseconds, and 0 on finish, to every
 * listener registered in SleepTimer. Both callbacks post to SleepTimer's main-thread handler, so
 * the listener list is read only on the main looper, the same thread where SleepTimer changes it.
 */
package e.a.a.a.a.c.sleeptimer

import android.os.CountDownTimer

class SleepCountDownTimer(startTime: Long, millisInFuture : Long, countDownInterval: Long)
    : CountDownTimer(millisInFuture, countDownInterval) {

    private object FinishRunnable : Runnable {
        override fun run() {
            val l = 0L
            for (i in SleepTimer.listeners.indices) {
                SleepTimer.listeners[i].invoke(l)
            }
        }
    }

    override fun onFinish() {
        SleepTimer.handler.post(FinishRunnable)
    }

    private class TickRunnable(private val millisUntilFinished: Long) : Runnable {
        override fun run() {
            for (i in SleepTimer.listeners.indices) {
                SleepTimer.listeners[i].invoke(millisUntilFinished)
            }
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        SleepTimer.handler.post(TickRunnable(millisUntilFinished))
    }
}
