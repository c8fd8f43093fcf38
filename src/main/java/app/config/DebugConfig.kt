package app.config

/** Whether this is a debug build; extra logging is on only then. */
object DebugConfig {
    @JvmField
    var debug = false

    @JvmStatic
    fun isDebug(): Boolean = debug
}
