/*
 * Draws a tip marker on the top corner of the image when needTip is true. The marker is either a
 * configured drawable centred on that corner or a red anti-aliased dot inside it, placed at the
 * top-right, or at the top-left in RTL layouts. Setting needTip goes through
 * TipImageNeedTipObserver, which posts an invalidate so that onDraw runs again. The init block
 * reads tipWidth and tipDrawable from styled attributes once, when the view is built.
 */
package com.dorverel.transfer.feature.player.base.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import e.a.a.a.a.c.util.DisplayUtils
import app.player.media.util.MediaUtilsKt.isRtlLayout
import app.player.media.util.isRtlLayout
import com.dorverel.transfer.feature.player.base.R

class TipImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    @JvmField
    var mTipPaint: Paint = Paint()

    var tipPaddingTop = 0

    var tipPaddingRight = 0


    /**
     * Reads and writes go through the observer, so assigning true is enough to make the tip
     * appear.
     */
    var needTip: Boolean by TipImageNeedTipObserver(initialValue = false, view = this)


    /**
     * tip的宽度，可通过tipWidth属性自定义
     */
    var tipWidth: Float = DisplayUtils.dpToPx(4).toFloat()
    var tipDrawable: Drawable? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (needTip) {
            canvas.save()
            // Rtl布局时tip在左侧，水平偏移取反
            val tipX = if (isRtlLayout(context)) -tipPaddingRight else (tipPaddingRight)
            val tipY = tipPaddingTop.toFloat()
            // Example: with paddingLeft 8 and tipPaddingRight 4, x shifts by 4 in LTR, which moves
            // the tip left, and by 12 in RTL, which moves it right.
            canvas.translate(paddingLeft - tipX.toFloat(), paddingTop.toFloat() + tipY)
            // Drawing in drawable coordinates through imageMatrix keeps the tip on the image's
            // corner under any scaleType, and it scales the tip as well.
            canvas.concat(imageMatrix)
            if (tipDrawable != null) {
                if (isRtlLayout(context)) {
                    // Centres the tip drawable on the corner: a 10x10 tip at bounds left 0 and top
                    // 0 gets the bounds -5,-5,5,5.
                    tipDrawable!!.setBounds(
                        drawable.bounds.left - tipDrawable!!.intrinsicWidth / 2,
                        drawable.bounds.top - tipDrawable!!.intrinsicHeight / 2,
                        drawable.bounds.left + tipDrawable!!.intrinsicWidth / 2,
                        drawable.bounds.top + tipDrawable!!.intrinsicHeight / 2,
                    )
                } else {
                    tipDrawable!!.setBounds(
                        drawable.bounds.right - tipDrawable!!.intrinsicWidth / 2,
                        drawable.bounds.top - tipDrawable!!.intrinsicHeight / 2,
                        drawable.bounds.right + tipDrawable!!.intrinsicWidth / 2,
                        drawable.bounds.top + tipDrawable!!.intrinsicHeight / 2,
                    )
                }
                tipDrawable!!.draw(canvas)
            } else {
                if (isRtlLayout(context)) {
                    canvas.drawCircle(
                        drawable.bounds.left.toFloat() + tipWidth / 2,
                        drawable.bounds.top + tipWidth / 2,
                        tipWidth / 2,
                        mTipPaint
                    )
                } else {
                    // The radius is half of tipWidth and the centre is pulled in by that radius,
                    // so the dot touches the top and right edges from inside.
                    canvas.drawCircle(
                        drawable.bounds.right.toFloat() - tipWidth / 2,
                        drawable.bounds.top + tipWidth / 2,
                        tipWidth / 2,
                        mTipPaint
                    )
                }
            }
            canvas.restore()
        }
    }

    /**
     * Runs after the property initializers above it, so the 4dp tipWidth is already set when it is
     * used as the fallback.
     */
    init {
        mTipPaint.isAntiAlias = true
        mTipPaint.setColor(Color.RED)
        val array: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.TipImageView, defStyleAttr, 0)
        tipWidth = array.getDimension(R.styleable.TipImageView_tipWidth, tipWidth)
        // An absent attribute gives null, and null selects the red-dot branch in onDraw.
        tipDrawable = array.getDrawable(R.styleable.TipImageView_tipDrawable)
        array.recycle()
    }
}
