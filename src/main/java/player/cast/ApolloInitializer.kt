/*
 * Runs one-time player startup. The first call puts the app's private preferences into LazyUtils
 * when none are set yet. Then, only if ApolloSupport reports it available, it calls two static
 * methods of the Apollo class by reflection.
 */
package player.cast

import android.content.Context
import media.engine.util.LazyUtils
import playerext.util.ApolloSupport

object ApolloInitializer {
    private var initialized = false

    @JvmStatic
    fun initialize(context: Context) {
        // The flag is set before any work, so every later call returns here at once.
        if (initialized) return

        initialized = true

        val appContext = context.applicationContext
        if (LazyUtils.preferences == null) {
            LazyUtils.preferences = appContext.applicationContext.getSharedPreferences("QuantumPlayer", Context.MODE_PRIVATE)
        }

        if (ApolloSupport.isAvailable()) {
            initApollo(appContext)
        }
    }

    private fun initApollo(context: Context) {
        try {
            // The class and its methods are looked up at run time; a missing one throws, the trace
            // is printed and startup goes on.
            val apolloClass = Class.forName("com.UCMobile.Apollo.Apollo")
            val setLoadLibraryFromAppLibPathMethod = apolloClass.getMethod("setLoadLibraryFromAppLibPath", Boolean::class.javaPrimitiveType)
            setLoadLibraryFromAppLibPathMethod.invoke(null, true)
            val updateAppLibPathMethod = apolloClass.getMethod("updateAppLibPath", Context::class.java)
            updateAppLibPathMethod.invoke(null, context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
