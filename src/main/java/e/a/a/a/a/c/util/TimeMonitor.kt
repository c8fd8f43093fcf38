/*
 * Marks the start of a named timing run and routes messages to a log level that is chosen once per
 * instance. start runs only once, clears any recorded durations and stamps startTime unless it
 * already holds a value. log sends level 1 to the shared logger, and levels 2 to 5 to the matching
 * AppHelper calls.
 */
package e.a.a.a.a.c.util

import android.util.Log

import app.core.log.PLogger as PLoggerImpl
import app.util.AppHelper

/**
 * Player 启动时间检测类
 *
 * @property logLevel                   日志类型
 * @property name                  启动检测ID
 */
open class TimeMonitor(@JvmField var name: String, private val logLevel: Int) {

    /**
     * The tag is built once at construction, so assigning name later does not change it.
     */
    val tag = "TimeMonitor ${name}"

    @JvmField val durations = HashMap<String, Long>()

    @JvmField var startTime: Long = 0L

    @JvmField var running: Boolean = false

    open fun start() {
        // Repeated calls do nothing, since running is never cleared here.
        if (running) {
            return
        }

        running = true
        log("TimeMonitor start,id: $name")

        if (durations.size > 0) {
            durations.clear()
        }

        // A startTime set before start is kept, so that a caller can backdate the run.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
    }

    fun log(content: String) {
        when (logLevel) {
            1 -> {
                val args = arrayOf<Any>()
                val logger = AppHelper.logger
                // Without an initialized logger, the message goes to Log.e with a "PLog not init"
                // prefix instead.
                if (logger == null) {
                    Log.e("PLog", "PLog not init ${AppHelper.formatMessage(content, *args)}")
                } else {
                    (logger as PLoggerImpl).log(1, tag, content, null, *args)
                }
            }
            2 -> AppHelper.logVerbose(tag, content)
            3 -> AppHelper.logInfo(tag, content)
            4 -> AppHelper.logDebug(tag, content)
            // A logLevel outside 1 to 5 logs nothing.
            5 -> AppHelper.logWarn(tag, content)
        }
    }

}
