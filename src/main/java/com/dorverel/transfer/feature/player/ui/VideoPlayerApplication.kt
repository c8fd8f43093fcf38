package com.dorverel.transfer.feature.player.ui

import android.content.Context
import app.common.CommonEnv

/** The player module's view of the application: its context. */
object VideoPlayerApplication {
    @JvmStatic
    val context: Context?
        get() = CommonEnv.getContext()
}
