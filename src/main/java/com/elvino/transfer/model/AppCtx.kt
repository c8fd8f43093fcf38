package com.elvino.transfer.model

import android.content.Context
import app.common.CommonEnv

/** The application context for the debug settings. */
object AppCtx {
    val appCtx: Context get() = CommonEnv.context
}
