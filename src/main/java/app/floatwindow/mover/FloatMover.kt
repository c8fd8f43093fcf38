package app.floatwindow.mover

import android.view.WindowManager

/** A window that can be moved on the screen: its layout params and a move to x, y. */
interface FloatMover {
    val layoutParams: WindowManager.LayoutParams
    fun updatePosition(x: Int, y: Int)
}
