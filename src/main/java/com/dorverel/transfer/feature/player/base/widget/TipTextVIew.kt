/*
 * Draws a red dot beside the text of a TextView when needTip is true. The dot is placed from the
 * measured glyph bounds and from whether the gravity centres the text on each axis. Setting
 * needTip goes through TipTextNeedTipObserver, which posts an invalidate when the value changes so
 * that onDraw runs again. tipPaddingTop and tipPaddingRight are public offsets that are applied on
 * each draw.
 */
package com.dorverel.transfer.feature.player.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import app.player.media.util.MediaUtilsKt.dpToPxInt
import app.player.media.util.dpToPxInt
class TipTextVIew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {
    private var mTipPaint = Paint()
    /**
     * Dot diameter in pixels; the radius uses integer division, so a diameter of 11 gives a radius
     * of 5.
     */
    var mTipWidth = context.dpToPxInt(5f)
    private var textBounds = Rect()
    var tipPaddingTop = 0
    var tipPaddingRight = 0

    init {
        mTipPaint.isAntiAlias = true
        mTipPaint.setColor(Color.RED)
    }

    var needTip: Boolean by TipTextNeedTipObserver(false, this)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (needTip) {
            // Example: CENTER_HORIZONTAL combined with BOTTOM reduces to CENTER_HORIZONTAL, while
            // CENTER reduces to itself and takes the CENTER branch.
            val gravity = (if ((gravity and Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) Gravity.CENTER_HORIZONTAL else 0) or
                (if ((gravity and Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) Gravity.CENTER_VERTICAL else 0)
            var tipX = 0
            var tipY = 0
            paint.getTextBounds(text.toString(), 0, text.length, textBounds)
            canvas?.save()
            // Only the centre setting of each axis is kept; any other alignment falls to else and
            // leaves both offsets at 0.
            when (gravity) {
                Gravity.CENTER_HORIZONTAL -> {
                    tipX = width / 2 + textBounds.width() / 2
                }

                Gravity.CENTER_VERTICAL -> {
                    tipY = height / 2 - textBounds.height() / 2
                }

                Gravity.CENTER -> {
                    // With a width of 100 and text 40 pixels wide, tipX is 30.
                    tipX = (width - textBounds.width()) / 2
                    tipY = (height - textBounds.height()) / 2
                }

                else -> {
                }
            }
            // tipPaddingRight moves the dot left and tipPaddingTop moves it down.
            canvas?.translate(
                paddingLeft.toFloat() + tipX - tipPaddingRight, paddingTop.toFloat() + tipY + tipPaddingTop
            )
            // The circle's right edge sits at the right bound of the text, and its top sits at the
            // translated origin.
            canvas?.drawCircle(
                (textBounds.right - mTipWidth / 2).toFloat(),
                (0 + mTipWidth / 2).toFloat(),
                (mTipWidth / 2).toFloat(),
                mTipPaint
            )
            canvas?.restore()
        }
    }


}
