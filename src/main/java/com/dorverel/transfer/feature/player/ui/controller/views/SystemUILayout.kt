/*
 * Pads itself by the system window insets on the sides chosen by the bit mask fitWindowFlag: 1
 * left, 2 top, 4 right, 8 bottom. onApplyWindowInsets stores the latest insets in rect and pads
 * when any bit is set. A later change to the flag re-pads at once, while a change made before
 * insets arrive waits for them.
 */
package com.dorverel.transfer.feature.player.ui.controller.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout
import com.player.ui.R

class SystemUILayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val rect = Rect()
    private var hasInsets = false
    var fitWindowFlag: Int = 0
        set(value) {
            // Reapplies at once only after insets have arrived. Until then onApplyWindowInsets
            // applies it later.
            if (field != value) {
                field = value
                if (hasInsets) {
                    applyWindowPadding()
                }
            }
        }

    init {
        // hasInsets is declared above, so it already exists when this assignment runs the setter.
        val array = context.obtainStyledAttributes(attrs, R.styleable.SystemUILayout)
        fitWindowFlag = array.getInteger(R.styleable.SystemUILayout_fitWindowFlag, fitWindowFlag)
        array.recycle()
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        hasInsets = true

        rect.set(
            insets.systemWindowInsetLeft,
            insets.systemWindowInsetTop,
            insets.systemWindowInsetRight,
            insets.systemWindowInsetBottom
        )
        // With a flag of 0, the current padding is left untouched.
        if (fitWindowFlag != 0) {
            applyWindowPadding()
        }
        return super.onApplyWindowInsets(insets)
    }

    /**
     * Flag 10 (2 | 8) with insets 0, 63, 0, 126 gives padding 0, 63, 0, 126; sides whose bit is
     * not set get 0.
     */
    fun applyWindowPadding() {
        setPadding(
            if (fitWindowFlag and 1 == 1) rect.left else 0,
            if (fitWindowFlag and 2 == 2) rect.top else 0,
            if (fitWindowFlag and 4 == 4) rect.right else 0,
            if (fitWindowFlag and 8 == 8) rect.bottom else 0
        )
    }
}
