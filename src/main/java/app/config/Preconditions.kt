package app.config

object Preconditions {
    /** Throws IllegalStateException with message when value is null. */
    @JvmStatic
    fun <T> checkNotNull(value: T?, message: String): T = value ?: throw IllegalStateException(message)

    /** Throws IllegalStateException with message when state is false. */
    @JvmStatic
    fun checkState(state: Boolean, message: String) {
        if (!state) throw IllegalStateException(message)
    }
}
