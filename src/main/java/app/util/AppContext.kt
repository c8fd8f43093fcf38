package app.util

import android.content.Context

/** The application context, as the screens that keep no context of their own reach it. */
object AppContext {
    @JvmStatic
    fun get(): Context = ResourceUtils.getAppContext()
}
