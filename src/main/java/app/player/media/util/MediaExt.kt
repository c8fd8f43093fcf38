/*
 * Each function passes its receiver as the first argument, followed by its own arguments, to the
 * same-named static of MediaUtilsKt. None adds logic of its own.
 */
package app.player.media.util

import android.app.Activity
import android.content.Context
import android.media.audiofx.Equalizer
import android.view.Window
import androidx.fragment.app.DialogFragment

// Kotlin extension forms of MediaUtilsKt's helpers, for callers that use them as extensions.
// Callers of the plain forms import the statics (app.player.media.util.MediaUtilsKt.name).

fun Any?.isNotNull(): Boolean = MediaUtilsKt.isNotNull(this)

/**
 * Nullable receivers (Any?, String?) let these be called on null; what null yields is decided by
 * MediaUtilsKt.
 */
fun Any?.isNull(): Boolean = MediaUtilsKt.isNull(this)

fun String?.decodeBase64Text(): String = MediaUtilsKt.decodeBase64Text(this)

fun String.formatCoverId(): String = MediaUtilsKt.formatCoverId(this)

fun Long.formatFileSize(): String = MediaUtilsKt.formatFileSize(this)

/**
 * With a block body this returns Unit, whatever MediaUtilsKt.showShortToastRes returns.
 */
fun Context.showShortToastRes(resId: Int) {
    MediaUtilsKt.showShortToastRes(this, resId)
}

fun Context.dpToPxInt(dp: Float): Int = MediaUtilsKt.dpToPxInt(this, dp)

fun Context.getScreenWidth(): Int = MediaUtilsKt.getScreenWidth(this)

fun Context.getScreenHeight(): Int = MediaUtilsKt.getScreenHeight(this)

fun Context.getRealScreenHeight(): Int = MediaUtilsKt.getRealScreenHeight(this)

fun Context.getHostActivity(): Activity? = MediaUtilsKt.getHostActivity(this)

fun Context.isRtlLayout(): Boolean = MediaUtilsKt.isRtlLayout(this)

fun Context.isNetworkConnected(): Boolean = MediaUtilsKt.isNetworkConnected(this)

/**
 * Only the tag is exposed here: 0 is always passed as the fourth argument, and the tag defaults to
 * an empty string.
 */
fun DialogFragment.showFragment(context: Context, tag: String = "") = MediaUtilsKt.showFragment(this, context, tag, 0)

fun Window.setSystemUiMode(mode: Int) = MediaUtilsKt.setSystemUiMode(this, mode)

fun Equalizer.applyEqualizerBands(context: Context) = MediaUtilsKt.applyEqualizerBands(this, context)
fun com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo.toPlayerVideo() = MediaUtilsKt.toPlayerVideo(this)
