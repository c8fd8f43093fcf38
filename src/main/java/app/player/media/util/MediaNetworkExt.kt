package app.player.media.util

import android.content.Context

/** MediaUtilsKt.isNetworkConnected as an extension, as its Kotlin callers use it. */
fun Context.isNetworkConnected(): Boolean = MediaUtilsKt.isNetworkConnected(this)
