package com.elvino.transfer.model

import android.content.Context

/** The debug settings' stored flags, in the "debug_setting" preferences. */
class ToolUtil(private val context: Context) {
    fun getBooleanValue(key: String, default: Boolean): Boolean =
        context.getSharedPreferences("debug_setting", Context.MODE_PRIVATE).getBoolean(key, default)
}
