/*
 * Decides, per touch event, whether the parent may intercept the gesture. On press it blocks the
 * parent. During a move it lets the parent back in only when horizontal travel beats vertical
 * travel and exceeds 110 px, and blocks it again when vertical travel is equal or larger. Lift and
 * cancel release the parent.
 */
package com.elvino.transfer.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView

class FuckViewPager2RecyclerView : RecyclerView {

    var startX = 0
    var startY = 0

    private var mTouchSlop = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop //系统认为的滑动距离
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev!!.action) {
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x.toInt()
                startY = ev.y.toInt()
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val endX = ev.x.toInt()
                val endY = ev.y.toInt()
                val l = Math.abs(endX - startX)
                // Moving 120 px across and 40 down frees the parent; 100 across and 40 down
                // changes nothing, so the earlier request stands.
                if (l > Math.abs(endY - startY)) {
                    if (l > 110) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                } else {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }

        // Every event still goes through normal dispatch, whatever was asked of the parent.
        return super.dispatchTouchEvent(ev)
    }
}
