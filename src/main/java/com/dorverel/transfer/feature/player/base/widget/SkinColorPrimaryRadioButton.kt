/*
 * Gives a radio button a skinned text color, a button tint that depends on the checked state, and
 * a filter on its start or end compound drawable. Construction first resolves a text color
 * resource id from the textAppearance style, then from a direct textColor attribute that wins when
 * present, and then calls applySkin. setChecked calls applySkin again, so the button tint and
 * drawable filter follow each change of checked state.
 */
package com.dorverel.transfer.feature.player.base.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatRadioButton

import c0.a.b.a.b
import c0.a.e.c
import c0.a.e.h

import skin.support.R

class SkinColorPrimaryRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatRadioButton(context, attrs), h {

    /**
     * A value of 0 means no text color was given. applySkin replaces it with the result of c.a on
     * every call.
     */
    var mTextColorResId = 0

    init {
        val appearance = context.obtainStyledAttributes(
            attrs,
            R.styleable.SkinCompatTextHelper, 0, 0
        ).run {
            val resId = getResourceId(R.styleable.SkinCompatTextHelper_android_textAppearance, 0)
            recycle()
            resId
        }
        // The textAppearance color is read first, so a textColor set directly on the view (read
        // below) overrides it.
        if (appearance != 0) {
            val textAppearance = context.obtainStyledAttributes(
                appearance,
                R.styleable.SkinTextAppearance
            )
            if (textAppearance.hasValue(R.styleable.SkinTextAppearance_android_textColor)) {
                mTextColorResId =
                    textAppearance.getResourceId(
                        R.styleable.SkinTextAppearance_android_textColor,
                        0
                    )
            }
            textAppearance.recycle()
        }
        val a =
            context.obtainStyledAttributes(attrs, R.styleable.SkinTextAppearance, 0, 0)
        if (a.hasValue(R.styleable.SkinTextAppearance_android_textColor)) {
            mTextColorResId =
                a.getResourceId(R.styleable.SkinTextAppearance_android_textColor, 0)
        }
        a.recycle()
        applySkin()
    }


    override fun applySkin() {
        mTextColorResId = c.a(mTextColorResId)
        // No text color is set for id 0 or for the two appcompat default text colors.
        if (mTextColorResId != R.color.abc_primary_text_disable_only_material_light && mTextColorResId != R.color.abc_secondary_text_material_light && mTextColorResId != 0) {
            try {
                setTextColor(b.d(context, mTextColorResId))
            } catch (e: Exception) {
            }
        }

        // ColorStateList takes the first matching entry. So the checked state gets the accent, and
        // the empty array, placed last, covers every other state.
        val colors = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(),
            ),
            intArrayOf(
                b.c(
                    context,
                    com.dorverel.transfer.feature.player.base.R.color.player_base_colorAccent
                ),
                Color.parseColor("#B3B3B3")
            )
        )
        buttonTintList = colors
        // The relative order is start, top, end, bottom. Only one of start or end is filtered, and
        // start wins when both exist.
        val compoundDrawable = compoundDrawablesRelative
        val drawStart = compoundDrawable[0]
        val drawEnd = compoundDrawable[2]
        if (drawStart != null) {
            if (isChecked) {
                // LightingColorFilter(0, color) multiplies each RGB channel by zero and adds the
                // color. Visible pixels therefore turn that solid color, while alpha is kept.
                drawStart.colorFilter = LightingColorFilter(
                    0,
                    b.c(
                        context,
                        com.dorverel.transfer.feature.player.base.R.color.player_base_colorPrimary
                    )
                )
            } else {
                drawStart.colorFilter = null
            }

        } else if (drawEnd != null) {
            if (isChecked) {
                drawEnd.colorFilter =
                    (LightingColorFilter(
                        0,
                        b.c(
                            context,
                            com.dorverel.transfer.feature.player.base.R.color.player_base_colorPrimary
                        )
                    ))
            } else {
                drawEnd.colorFilter = null
            }
        }
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        // Reapplies the skin so the compound drawable filter follows the new checked state.
        applySkin()
    }
}
