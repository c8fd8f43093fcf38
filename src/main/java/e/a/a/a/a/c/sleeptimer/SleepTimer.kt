/*
 * Process-wide sleep timer: startTimer records when a count-down began and how long it lasts, then
 * runs a SleepCountDownTimer that ticks every second. Whether it is running is worked out from the
 * stored start and length, not from the timer object. Listeners are added, removed and cleared
 * only through posts to the main-thread handler, the thread on which ticks are delivered.
 */
package e.a.a.a.a.c.sleeptimer

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper

object SleepTimer {

    private var timer: CountDownTimer? = null
    var sleepTime = SleepTime(0, 0)
        private set

    internal val listeners = ArrayList<(Long) -> Unit>()

    fun startTimer(duration: Long, stopPlayerOnFinish: Boolean = false) {
        sleepTime.startTime = System.currentTimeMillis()
        sleepTime.countDownDuration = duration
        timer?.cancel()
        timer = SleepCountDownTimer(duration, duration, 1000).also { it.start() }
    }

    @JvmStatic
    fun addListener(listener: (Long) -> Unit) {
        if (isRunning()) {
            if (timer == null) {
                // Remaining time; for example start 10000, length 60000 and now 40000 give 30000
                // ms.
                val millis = (sleepTime.startTime + sleepTime.countDownDuration) - System.currentTimeMillis()
                timer = SleepCountDownTimer(millis, millis, 1000).also { it.start() }
            }
        }
        // Skips a listener already present by equality, so adding the same one twice leaves one
        // entry.
        handler.post {
            for (i in listeners.indices) {
                if (listeners[i] == listener) {
                    return@post
                }
            }
            listeners.add(listener)
        }
    }

    @JvmStatic
    fun removeListener(listener: (Long) -> Unit) {
        handler.post {
            var index = -1
            for (i in listeners.indices) {
                if (listeners[i] == listener) {
                    index = i
                    break
                }
            }
            if (index >= 0 && index < listeners.size) {
                listeners.removeAt(index)
            }
        }
    }

    @JvmStatic
    fun isRunning() : Boolean {
        return sleepTime.startTime + sleepTime.countDownDuration > System.currentTimeMillis()
    }

    fun cancel() {
        handler.post(Runnable {
            listeners.clear()
        })
        timer?.cancel()
        // Zeroing both makes isRunning false for any positive current time.
        sleepTime.startTime = 0
        sleepTime.countDownDuration = 0
    }

    internal val handler = Handler(Looper.getMainLooper())
}
