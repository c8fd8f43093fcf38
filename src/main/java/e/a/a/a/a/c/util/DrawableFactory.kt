/*
 * Builds GradientDrawable backgrounds, rounded progress-bar layers and rippled buttons. Every
 * public builder ends in createGradientDrawable, where a zero radius, stroke width or size means
 * that setter is skipped. createProgressDrawable stacks three solid shapes in a LayerDrawable.
 * createRippleDrawable wraps a rounded shape in a RippleDrawable whose mask is a CornerRectShape.
 */
package e.a.a.a.a.c.util

import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ScaleDrawable
import android.graphics.drawable.ShapeDrawable
import android.content.res.ColorStateList
import android.view.Gravity

import androidx.annotation.ColorInt

import app.player.media.util.isRtlLayout
import app.player.media.util.MediaUtilsKt.isRtlLayout
import app.common.CommonEnv

object DrawableFactory {

    /**
     * 创建不描边的圆角或圆角矩形
     */
    @JvmStatic
    fun createSolidDrawable(@ColorInt color: Int, cornerRadius: Int): GradientDrawable {
        // Stroke width and size are both zero, so the result has no outline and no intrinsic size.
        return createGradientDrawable(
            GradientDrawable.RECTANGLE,
            color, cornerRadius, 0, 0, 0
        )
    }

    /**
     * 创建进度条样式
     */
    @JvmStatic
    fun createProgressDrawable(
        backgroundColor: Int,
        backgroundRadius: Int,
        secondaryProgressColor: Int,
        secondaryProgressRadius: Int,
        progressColor: Int,
        progressRadius: Int
    ): Drawable {
        val background =
            createSolidDrawable(
                backgroundColor,
                backgroundRadius
            )
        val secondaryProgress =
            createSolidDrawable(
                secondaryProgressColor,
                secondaryProgressRadius
            )
        val progress =
            createSolidDrawable(
                progressColor,
                progressRadius
            )

        // Under a right-to-left layout the fill grows from the right edge. Otherwise it grows from
        // the left.
        val gravity = if (isRtlLayout(CommonEnv.getContext())) Gravity.END else Gravity.START
        // The order of the layers fixes the indices 0, 1 and 2 used by setId below. ClipDrawable
        // reveals its child horizontally in proportion to its level. ScaleDrawable scales only the
        // width by level, since a negative height scale leaves the height unscaled.
        val drawables: Array<Drawable> = arrayOf(
            background,
            ClipDrawable(secondaryProgress, gravity, ClipDrawable.HORIZONTAL),
            ScaleDrawable(progress, gravity, 1f, -1f)
        )
        val progressLayerDrawable = LayerDrawable(drawables)
        // These ids let a ProgressBar find the background, secondary and primary layers when it
        // sets their levels.
        progressLayerDrawable.setId(0, android.R.id.background)
        progressLayerDrawable.setId(1, android.R.id.secondaryProgress)
        progressLayerDrawable.setId(2, android.R.id.progress)
        return progressLayerDrawable
    }

    /**
     * @param shape         形状
     * @param color         填充颜色
     * @param cornerRadius  圆角半径
     * @param strokeColor   描边颜色
     * @param strokeWidth   描边宽度
     * @param size          矩形的宽高
     */
    fun createGradientDrawable(
        shape: Int, @ColorInt color: Int, cornerRadius: Int,
        @ColorInt strokeColor: Int, strokeWidth: Int, size: Int
    ): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.shape = shape
        // Zero leaves the drawable's default square corners in place. Any other value sets one
        // radius for all four corners.
        if (cornerRadius != 0) {
            drawable.cornerRadius = cornerRadius.toFloat()
        }
        if (size != 0) {
            drawable.setSize(size, size)
        }
        if (strokeWidth != 0) {
            drawable.setStroke(
                strokeWidth,
                strokeColor
            )
        }
        return drawable
    }

    /**
     * 创建描边和背景色的圆角或圆角矩形
     */
    fun createRoundedDrawable(
        @ColorInt color: Int,
        cornerRadius: Int,
        @ColorInt strokeColor: Int,
        strokeWidth: Int
    ): GradientDrawable {
        return createGradientDrawable(
            GradientDrawable.RECTANGLE,
            color, cornerRadius, strokeColor, strokeWidth, 0
        )
    }

    @JvmStatic
    @JvmOverloads
    fun createRippleDrawable(
        cornerRadius: Int, color: Int, rippleColor: Int = 0x33000000,
        strokeColor: Int = 0x00000000, strokeWidth: Int = 0
    ): Drawable {
        val drawable =
            createRoundedDrawable(
                color,
                cornerRadius,
                strokeColor,
                strokeWidth
            )
        val mask =
            createSolidDrawable(
                rippleColor,
                cornerRadius
            )

        // The same rippleColor is used in every state. The CornerRectShape mask keeps the ripple
        // inside the rounded corners of the content drawable.
        return RippleDrawable(
            ColorStateList.valueOf(rippleColor),
            drawable,
            ShapeDrawable(CornerRectShape(cornerRadius))
        )
    }

}
