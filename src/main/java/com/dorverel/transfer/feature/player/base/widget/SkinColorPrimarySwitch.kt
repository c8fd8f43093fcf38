/*
 * Tints a switch's thumb and track with the player_base_colorAccent value from b.c when checked,
 * and with fixed colors otherwise. The tints are rebuilt on each applySkin call, including once at
 * construction.
 */
package com.dorverel.transfer.feature.player.base.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.SwitchCompat

import c0.a.b.a.b
import c0.a.e.h

import com.dorverel.transfer.feature.player.base.R

class SkinColorPrimarySwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwitchCompat(context, attrs), h {

    init {
        applySkin()
    }


    override fun applySkin() {
        val color = b.c(
            context,
            R.color.player_base_colorAccent
        )
        // The checked entry is listed first because the first matching state wins.
        thumbTintList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(),
            ),
            intArrayOf(
                color,
                Color.parseColor("#B3B3B3")
            )
        )
        val c = color
        // The checked track keeps the accent's RGB at 40% of its alpha. For example, an accent
        // with alpha 255 gives (255 * 0.4).toInt() = 102.
        val trakColor = Color.argb(
            (Color.alpha(c) * 0.4).toInt(),
            Color.red(c),
            Color.green(c),
            Color.blue(c)
        )
        trackTintList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(),
            ),
            intArrayOf(
                trakColor,
                Color.parseColor("#4dbbbbbb")
            )
        )
    }
}
