package app.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.net.Uri

/** Window and caller helpers for screens. */
object DisplayUtils {

    /** Light or dark status bar icons for the screen's top color (see MediaUtilsKt.setSystemUiMode). */
    @JvmStatic
    fun setStatusBarMode(activity: Activity, color: Int) = app.player.media.util.MediaUtilsKt.setStatusBarMode(activity, color)

    /** The app that started the activity, as the Uri Android reports (its package is the authority). */
    @JvmStatic
    fun getDisplayUri(activity: Activity): Uri? = activity.referrer

    /** The screen's width in pixels. */
    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun screenWidth(): Int = getScreenWidth()

    /** The screen's width in pixels, the scale the scan page's areas are laid out by. */
    @JvmStatic
    fun getDisplayScale(): Int = getScreenWidth()

    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** A short vibration, as a found code's feedback. */
    @JvmStatic
    fun vibrate(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(100)
        }
    }
}
