package app.core.module.common.base.util

import android.content.Context
import android.os.Build

/** This app's version, read from its package once init runs. */
object AppInfo {
    @JvmField var versionName: String? = null
    @JvmField var versionCode: Long = 0

    private var counter = 0

    /** Counts up by one on each call and returns the new count. */
    @JvmStatic
    fun inc() = ++counter

    @JvmStatic
    fun init(context: Context) {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        versionName = info.versionName ?: ""
        versionCode = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
    }
}
