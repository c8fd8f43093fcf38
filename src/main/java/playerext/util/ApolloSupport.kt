package playerext.util

object ApolloSupport {
    /** Whether the Apollo native player is in the app; it is looked up by name. */
    @JvmStatic
    fun isAvailable() = try {
        Class.forName("com.UCMobile.Apollo.Apollo")
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
