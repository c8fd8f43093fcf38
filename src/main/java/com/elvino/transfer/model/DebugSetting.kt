/*
 * Names the debug toggles and answers whether each is on. The toggle keys double as storage keys,
 * and every check builds a ToolUtil on AppCtx.appCtx and reads a boolean, defaulting to false.
 */
package com.elvino.transfer.model

import android.os.Build
import com.dorverel.share.transfer.BuildConfig

object DebugSetting {
    const val SENDER_DEBUG_WINDOW = "send debug window"
    const val RECEIVE_DEBUG_WINDOW = "receive debug window"
    const val CRASH = "crash"
    const val RECEIVE_HOTSPOT_FAIL = "RECEIVE_HOTSPOT_FAIL"
    const val ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION = "ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION"

    val settingList = arrayListOf<String>().apply {
        add(SENDER_DEBUG_WINDOW)
        add(RECEIVE_DEBUG_WINDOW)
        add(CRASH)
        // The Android 10 connection toggle is listed only on API 29 and higher, ahead of the
        // hotspot-fail entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            add(ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION)
        }
        add(RECEIVE_HOTSPOT_FAIL)
    }

    fun getDebugSettingList() = settingList

    fun isSendDebugWindow(): Boolean {
        // Debug builds return true without reading the stored value.
        return BuildConfig.BUILD_TYPE == "debug" || ToolUtil(AppCtx.appCtx)
            .getBooleanValue(SENDER_DEBUG_WINDOW, default = false)
    }

    fun isReceiveDebugWindow(): Boolean {
        return BuildConfig.BUILD_TYPE == "debug" || ToolUtil(AppCtx.appCtx)
            .getBooleanValue(RECEIVE_DEBUG_WINDOW, default = false)
    }

    /**
     * Unlike the two window checks, this one has no debug-build shortcut and depends only on the
     * stored value.
     */
    fun isReceiveHotspotFail(): Boolean = ToolUtil(AppCtx.appCtx)
        .getBooleanValue(RECEIVE_HOTSPOT_FAIL, false)
}
