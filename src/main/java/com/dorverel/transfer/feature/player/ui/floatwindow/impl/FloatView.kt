package com.dorverel.transfer.feature.player.ui.floatwindow.impl

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import app.common.CommonEnv
import app.floatwindow.mover.FloatMover

/**
 * The float window itself: a root layout added to the WindowManager as an overlay, its position
 * (windowX, windowY) and size in layoutParams, kept at aspectRatio while resized, and the size a
 * resize gesture is heading to (pending*). moveCallback hears every move and resize.
 */
class FloatView(val context: Context) : FloatMover {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val rootLayout = FrameLayout(context)
    override val layoutParams = WindowManager.LayoutParams().apply {
        format = PixelFormat.RGBA_8888
        flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        gravity = Gravity.TOP or Gravity.START
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
    }
    var aspectRatio = 16f / 9f
    var windowX = 0
    var windowY = 0
    var screenWidth = 0
    var screenHeight = 0
    var moveCallback: ((Int, Int, Int, Int) -> Unit)? = null
    var animator: ValueAnimator? = null
    var dismissed = false
    var pendingWidth = 0
    var pendingHeight = 0
    var pendingX = -1
    var pendingY = -1
    /** The smallest size a resize may reach: the size the window opened with. */
    val minWidth get() = screenWidth
    val minHeight get() = screenHeight

    override fun updatePosition(x: Int, y: Int) {
        if (dismissed) return
        windowX = x
        windowY = y
        layoutParams.x = x
        layoutParams.y = y
        moveCallback?.invoke(x, y, layoutParams.width, layoutParams.height)
        try {
            windowManager.updateViewLayout(rootLayout, layoutParams)
        } catch (ignored: Exception) {
        }
    }

    /** Adds the window as an application overlay (TYPE_APPLICATION_OVERLAY from API 26). */
    fun showFallback() {
        layoutParams.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_PHONE
        }
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        windowManager.addView(rootLayout, layoutParams)
        moveCallback?.invoke(windowX, windowY, layoutParams.width, layoutParams.height)
    }

    companion object {
        /**
         * A saved window (x, y, width, height) kept on the screen: it is made no larger than the
         * screen and moved back inside it. Returns x, y, width, height.
         */
        @JvmStatic
        fun calcBounds(x: Int, y: Int, width: Int, height: Int): IntArray {
            val metrics = CommonEnv.getContext().resources.displayMetrics
            val w = width.coerceIn(1, metrics.widthPixels)
            val h = if (width > 0) (height.toLong() * w / width).toInt().coerceIn(1, metrics.heightPixels) else height
            return intArrayOf(x.coerceIn(0, metrics.widthPixels - w), y.coerceIn(0, maxOf(0, metrics.heightPixels - h)), w, h)
        }
    }
}
