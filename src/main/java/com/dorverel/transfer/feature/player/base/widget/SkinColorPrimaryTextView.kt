/*
 * Paints a text view's glyphs with the player_base_colorPrimary value from b.c while the view is
 * selected. setSelected and applySkin both reapply the filter on the text paint.
 */
package com.dorverel.transfer.feature.player.base.widget

import android.content.Context
import android.graphics.LightingColorFilter
import android.util.AttributeSet

import c0.a.b.a.b

import com.dorverel.transfer.feature.player.base.R

import skin.support.widget.SkinCompatTextView

class SkinColorPrimaryTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : SkinCompatTextView(context, attrs, defStyle) {


    /**
     * LightingColorFilter(0, color) replaces the text's RGB with the color, whatever the view's
     * own text color is. Deselecting the view removes the filter.
     */
    private fun setColorFilter(isSelected: Boolean) {
        if (isSelected) {
            paint.colorFilter =
                LightingColorFilter(0, b.c(context, R.color.player_base_colorPrimary))
        } else {
            paint.colorFilter = null
        }
    }

    override fun applySkin() {
        super.applySkin()
        setColorFilter(isSelected)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setColorFilter(selected)
    }

}
