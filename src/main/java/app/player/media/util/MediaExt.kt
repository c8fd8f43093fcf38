package app.player.media.util

import android.content.Context

// Kotlin forms of MediaUtilsKt's helpers, for callers that use them as extensions.

fun Any?.isNotNull(): Boolean = MediaUtilsKt.isNotNull(this)

fun Any?.isNull(): Boolean = MediaUtilsKt.isNull(this)

fun String?.decodeBase64Text(): String = MediaUtilsKt.decodeBase64Text(this)

fun Context.showShortToastRes(resId: Int) {
    MediaUtilsKt.showShortToastRes(this, resId)
}
