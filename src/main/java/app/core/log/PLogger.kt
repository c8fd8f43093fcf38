package app.core.log

/** The app's log sink; AppHelper sends every log line here once it is set. */
interface PLogger {
    fun log(level: Int, tag: String?, format: String?, tr: Throwable?, vararg args: Any?)
}
