package common.flag

/** App-wide flags of things that happened, looked up through the service locator. */
interface EventFlags {
    fun setFlag(name: String, value: Boolean)
}
