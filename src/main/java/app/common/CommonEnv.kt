package app.common

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

/**
 * The application context, set once by the Application at start; every part reads it from here.
 */
@SuppressLint("StaticFieldLeak")
object CommonEnv {

    @JvmStatic
    lateinit var app: Application

    @JvmStatic
    @get:JvmName("context")
    lateinit var context: Context

    @JvmStatic
    val appContext: Context
        get() = context

    @JvmStatic
    fun getContext(): Context = context

    @JvmStatic
    fun init(application: Application) {
        app = application
        context = application.applicationContext
    }
}
