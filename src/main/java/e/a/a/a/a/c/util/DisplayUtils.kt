/*
 * Converts density-independent pixels to pixels with the system display metrics and holds shared
 * drawing constants: a checked-state attribute and eight gradient orientations.
 */
package e.a.a.a.a.c.util

import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue

internal object DisplayUtils {
    /** The checked state, for state lists. */
    const val STATE_CHECKED = android.R.attr.state_checked


    /**
     * The float result is truncated, so with density 2.625 a 10 dp value gives 26.25 and then 26.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()

    @JvmStatic
    fun dpToPx(dp: Float): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        Resources.getSystem().displayMetrics
    )

    /**
     * Each entry turns the gradient direction one eighth of a turn from the one before, starting
     * top to bottom.
     */
    val cornerDrawableOrientations = arrayOf(
        GradientDrawable.Orientation.TOP_BOTTOM,
        GradientDrawable.Orientation.TR_BL,
        GradientDrawable.Orientation.RIGHT_LEFT,
        GradientDrawable.Orientation.BR_TL,
        GradientDrawable.Orientation.BOTTOM_TOP,
        GradientDrawable.Orientation.BL_TR,
        GradientDrawable.Orientation.LEFT_RIGHT,
        GradientDrawable.Orientation.TL_BR
    )

    val stateCheckedAttr = android.R.attr.state_checked
}
