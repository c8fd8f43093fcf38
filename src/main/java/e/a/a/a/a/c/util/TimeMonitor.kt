package e.a.a.a.a.c.util

import android.util.Log

import app.core.log.PLogger as PLoggerImpl
import app.util.AppHelper

/**
 * Player 启动时间检测类
 *
 * @property logLevel                   日志类型
 * @property monitorId                  启动检测ID
 */
open class TimeMonitor(private var monitorId: String, private val logLevel: Int) {

    /**
     * The tag is fixed from the id given at construction.
     */
    val tag = "TimeMonitor ${monitorId}"

    private val timestamps = HashMap<String, Long>()

    private var startTimeMillis: Long = 0L

    private var started: Boolean = false

    open fun start() {
        // Repeated calls do nothing, since started is never cleared here.
        if (started) {
            return
        }

        started = true
        log("TimeMonitor start,id: $monitorId")

        if (timestamps.size > 0) {
            timestamps.clear()
        }

        // Only set while still 0, so the first start time is kept.
        if (startTimeMillis == 0L) {
            startTimeMillis = System.currentTimeMillis()
        }
    }

    private fun log(content: String) {
        // Levels 1 to 5 are mapped. Any other value logs nothing. Level 1 falls back to Logcat
        // when the logger isn't set.
        when (logLevel) {
            1 -> {
                val args = arrayOf<Any>()
                val logger = AppHelper.logger
                if (logger == null) {
                    Log.e("PLog", "PLog not init ${AppHelper.formatMessage(content, *args)}")
                } else {
                    (logger as PLoggerImpl).log(1, tag, content, null, *args)
                }
            }
            2 -> AppHelper.logVerbose(tag, content)
            3 -> AppHelper.logInfo(tag, content)
            4 -> AppHelper.logDebug(tag, content)
            5 -> AppHelper.logWarn(tag, content)
        }
    }

}
