package app.floatwindow.move

import android.graphics.PointF
import android.view.View

/** One float window: shown over other apps, moved and resized, with its controls attached. */
interface FloatWindowController {
    fun show()
    fun dismiss()
    fun isShowing(): Boolean
    /** The frame the player's picture goes into. */
    fun getView(): View
    fun destroy()
    /** Keeps the screen on while set. */
    fun setKeepScreenOnFlag(keepScreenOn: Boolean)
    fun attachController()
    /** Resizes the window to targetX x targetY around pivotPoint (fractions of the window). */
    fun animateTo(targetX: Int, targetY: Int, pivotPoint: PointF)
}
