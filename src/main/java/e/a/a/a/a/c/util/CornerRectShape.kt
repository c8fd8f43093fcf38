/*
 * Draws a rounded rectangle that fills the shape's current width and height, using one radius for
 * both corners' x and y.
 */
package e.a.a.a.a.c.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.shapes.RectShape

class CornerRectShape(private val cornerRadius: Int) : RectShape() {

    override fun draw(canvas: Canvas, paint: Paint) {
        val rect = RectF(0f, 0f, this.getWidth(), this.getHeight())
        canvas.drawRoundRect(rect, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)
    }
}
