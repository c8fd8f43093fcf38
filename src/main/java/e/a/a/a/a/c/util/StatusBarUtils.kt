/*
 * Helpers for the status bar. One lets the window draw under a transparent status bar and covers
 * that area with a black overlay of the chosen opacity. Another measures the status bar height. A
 * third collapses the notification panel through reflection. Errors in the last two are printed
 * and swallowed.
 */
package e.a.a.a.a.c.util

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.annotation.FloatRange

import com.dorverel.transfer.feature.player.base.R

object StatusBarUtils {

    @JvmStatic
    fun setTranslucentStatusBar(window: Window, @FloatRange(from = 0.0, to = 1.0) alpha: Float) {
        // A translucent status flag would override statusBarColor, and
        // DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the transparent color to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        val targetView = window.decorView as ViewGroup
        // The overlay is reused if one exists, so repeated calls change its alpha instead of
        // stacking more views.
        val translucentView = targetView.findViewById<View?>(R.id.translucent_view)
            ?: View(targetView.context).apply {
                id = R.id.translucent_view
                targetView.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(targetView.context)))
            }
        // The color is black with alpha scaled from 0 to 255. For example, an alpha of 0.5 gives
        // 127.
        translucentView.setBackgroundColor(Color.argb((255 * alpha).toInt(), Color.red(0), Color.green(0), Color.blue(0)))
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        try {
            return context.resources.getIdentifier("status_bar_height", "dimen", "android").run {
                // A missing dimension resource gives a height of 0.
                if (this > 0) context.resources.getDimensionPixelSize(this) else 0
            }.let { statusBarHeight ->
                val metrics = context.resources.displayMetrics
                // Heights above 46dp are kept only in ROTATION_0 and are otherwise replaced by
                // 25dp. At density 3, a 150px bar in landscape exceeds 138px and becomes 75px.
                if (statusBarHeight > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46f, metrics)) {
                    if (((context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation == Surface.ROTATION_0)) statusBarHeight
                    else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, metrics).toInt()
                } else statusBarHeight
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    @JvmStatic
    fun collapseStatusBar(context: Context) {
        try {
            // The !! throws when the service is absent. That exception, like a missing
            // collapsePanels method, falls into the catch and is only printed.
            context.getSystemService("statusbar")!!.run {
                this.javaClass.getMethod("collapsePanels").invoke(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
