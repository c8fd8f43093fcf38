package app.config

object Preconditions {
    /** Throws IllegalStateException with message when value is null. */
    @JvmStatic
    fun <T> checkNotNull(value: T?, message: String): T = value ?: throw IllegalStateException(message)
}
