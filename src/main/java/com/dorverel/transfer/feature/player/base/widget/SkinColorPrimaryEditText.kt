/*
 * Tints an edit text's cursor, and optionally its background underline, with the
 * player_base_colorAccent value from b.c each time applySkin runs. The cursor step reaches
 * TextView's private editor through reflection and swaps in a filtered cursor drawable. The
 * underline step installs a StateListDrawable whose look depends on focus. Each step runs in its
 * own try block, so a reflection failure in the first does not stop the second.
 */
package com.dorverel.transfer.feature.player.base.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

import e.a.a.a.a.c.util.DrawableFactory
import app.player.media.util.MediaUtilsKt.dpToPxInt
import app.player.media.util.dpToPxInt
import app.player.media.util.MediaUtilsKt.getSystemProp
import app.player.media.util.romName
import app.player.media.util.romVersion

import c0.a.b.a.b
import c0.a.e.h

import com.dorverel.transfer.feature.player.base.R

import skin.support.widget.SkinCompatEditText

import java.util.Locale

open class SkinColorPrimaryEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SkinCompatEditText(context, attrs), h {

    /**
     * Read from XML and defaults to true. When false, applySkin leaves the background alone, and
     * turning it off later does not remove an underline already set.
     */
    var showUnderLine = true

    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.SkinColorPrimaryEditText, 0, 0)
        showUnderLine =
            typedArray.getBoolean(R.styleable.SkinColorPrimaryEditText_showUnderLine, true)
        typedArray.recycle()
        // This call must come after showUnderLine is read, or an XML value of false would be
        // ignored on the first skin pass.
        applySkin()
    }

    /**
     * Loads the drawable named by TextView's private mCursorDrawableRes, filters it with the
     * color, and writes it into the editor's cursor field. A missing field throws here, and
     * applySkin discards the exception.
     */
    private fun setCursorDrawableColor(color: Int) {
        val f = TextView::class.java.getDeclaredField("mCursorDrawableRes").apply {
            isAccessible = true
        }
        val drawableResId = f.getInt(this)
        val editorField = TextView::class.java.getDeclaredField("mEditor").apply {
            isAccessible = true
        }
        val editor = editorField[this]
        var editorClass: Class<*> = editor.javaClass
        val currentRom = romName
        val isEmui: Boolean
        // romName is cached, so the property probes below run only while it is still unset.
        if (currentRom != null) {
            isEmui = currentRom == "EMUI"
        } else {
            // Probes run in a fixed order and stop at the first non-empty property. Each probe
            // also stores its raw value in romVersion, whether it is empty or not.
            if (!TextUtils.isEmpty(getSystemProp("ro.miui.ui.version.name").also { romVersion = it })) {
                romName = "MIUI"
            } else if (!TextUtils.isEmpty(getSystemProp("ro.build.version.emui").also { romVersion = it })) {
                romName = "EMUI"
            } else if (!TextUtils.isEmpty(getSystemProp("ro.build.version.opporom").also { romVersion = it })) {
                romName = "OPPO"
            } else if (!TextUtils.isEmpty(getSystemProp("ro.vivo.os.version").also { romVersion = it })) {
                romName = "VIVO"
            } else if (!TextUtils.isEmpty(getSystemProp("ro.smartisan.version").also { romVersion = it })) {
                romName = "SMARTISAN"
            } else if (Build.DISPLAY.also { romVersion = it }.uppercase(Locale.getDefault()).contains("FLYME")) {
                romName = "FLYME"
            } else {
                // With no match, romName becomes the uppercased manufacturer.
                romVersion = "unknown"
                romName = Build.MANUFACTURER.uppercase(Locale.getDefault())
            }
            isEmui = romName == "EMUI"
        }
        // On EMUI the cursor fields are looked up on the editor's superclass
        if (isEmui) {
            editorClass = editorClass.superclass as Class<*>
        }
        // On P and later, a single drawable goes into mDrawableForCursor. Below P, a two-element
        // array goes into mCursorDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val cursorDrawableField =
                editorClass.getDeclaredField("mDrawableForCursor").apply {
                    isAccessible = true
                }
            // SRC_ATOP keeps the drawable's own alpha and paints the color over its visible
            // pixels. A null drawable is written as null.
            val drawable = context.resources.getDrawable(drawableResId)?.apply {
                setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
            cursorDrawableField[editor] = drawable
        } else {
            val cursorDrawableField =
                editorClass.getDeclaredField("mCursorDrawable").apply {
                    isAccessible = true
                }
            val arrayDrawable = arrayOfNulls<Drawable>(2)
            arrayDrawable[0] = context.resources.getDrawable(drawableResId)
            arrayDrawable[1] = context.resources.getDrawable(drawableResId)
            arrayDrawable[0]?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            arrayDrawable[1]?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            cursorDrawableField[editor] = arrayDrawable
        }
    }

    private fun setUnderLineColor(color: Int) {
        val focusDrawable = DrawableFactory.createRoundedDrawable(
            Color.TRANSPARENT, Color.TRANSPARENT, color, dpToPxInt(context, 2f)
        )
        val layerDrawable = LayerDrawable(arrayOf(focusDrawable))
        val inset = dpToPxInt(context, -2.5f)
        // Insets of -2.5dp on the left, top and right push those edges of the shape outside the
        // view bounds. The bottom inset of 0 keeps only the bottom edge inside.
        layerDrawable.setLayerInset(0, inset, inset, inset, 0)
        val normalDrawable = DrawableFactory.createRoundedDrawable(
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            Color.parseColor("#88AAAAAA"),
            dpToPxInt(context, 2f)
        )
        val layerDrawable2 = LayerDrawable(arrayOf(normalDrawable))
        layerDrawable2.setLayerInset(0, inset, inset, inset, 0)
        val stateDrawable = StateListDrawable()
        stateDrawable.addState(intArrayOf(android.R.attr.state_focused), layerDrawable)
        // StateListDrawable uses the first matching entry. So the focused state shows the given
        // color, and every unfocused state shows the fixed #88AAAAAA layer.
        stateDrawable.addState(intArrayOf(-android.R.attr.state_focused), layerDrawable2)
        background = stateDrawable
    }

    /**
     * Both steps read the same color. Any exception is discarded, which leaves the previous cursor
     * or background in place.
     */
    override fun applySkin() {
        try {
            setCursorDrawableColor(
                b.c(
                    context,
                    R.color.player_base_colorAccent
                )
            )
        } catch (e: Exception) {

        }
        try {
            if (showUnderLine) {
                setUnderLineColor(
                    b.c(
                        context,
                        R.color.player_base_colorAccent
                    )
                )
            }
        } catch (e: Exception) {

        }
    }
}
