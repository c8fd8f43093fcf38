package base.thread

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.common.core.task.executor.TaskExecutor

/** Runs tasks later: type 0 on a worker, any other type on the main thread (cancellable). */
object TaskScheduler {
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    @JvmOverloads
    fun post(type: Int, task: Runnable, delayMs: Long = 0) {
        if (type != 0) main.postDelayed(task, delayMs)
        else if (delayMs <= 0) TaskExecutor.runOnWorker(task)
        else main.postAtTime({ TaskExecutor.runOnWorker(task) }, task, SystemClock.uptimeMillis() + delayMs)
    }

    @JvmStatic
    fun cancel(task: Runnable) {
        main.removeCallbacks(task)
        main.removeCallbacksAndMessages(task)
    }
}
