package app.common.core.task.executor

import java.util.concurrent.Executors

/** A worker pool for background work such as reports. */
object TaskExecutor {

    private val worker = Executors.newCachedThreadPool()

    @JvmStatic
    fun runOnWorker(task: Runnable) {
        worker.execute(task)
    }

    @JvmStatic
    fun execute(task: Runnable) = runOnWorker(task)
}
