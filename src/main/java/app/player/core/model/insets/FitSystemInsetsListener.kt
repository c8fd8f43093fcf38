package app.player.core.model.insets

import android.graphics.Rect
import android.view.View
import android.view.WindowInsets

/**
 * Pads the view by the system bars on the sides the flags name (1 left, 2 top, 4 right, 8 bottom),
 * on top of the padding it had when the listener was set.
 */
class FitSystemInsetsListener(view: View, private val padding: Rect, private val sides: Int) :
    View.OnApplyWindowInsetsListener {

    init {
        padding.set(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        v.setPadding(
            padding.left + if (sides and 1 != 0) insets.systemWindowInsetLeft else 0,
            padding.top + if (sides and 2 != 0) insets.systemWindowInsetTop else 0,
            padding.right + if (sides and 4 != 0) insets.systemWindowInsetRight else 0,
            padding.bottom + if (sides and 8 != 0) insets.systemWindowInsetBottom else 0
        )
        return insets
    }
}
