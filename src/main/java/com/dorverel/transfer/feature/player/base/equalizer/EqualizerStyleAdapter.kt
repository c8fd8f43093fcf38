/*
 * Draws each style name as a rounded label. A selected item gets a solid filled background, and
 * the others get an outlined transparent one. The adapter only reads StyleItem.selected, so
 * callers change the flags and then refresh the list to redraw.
 */
package com.dorverel.transfer.feature.player.base.equalizer

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import e.a.a.a.a.c.util.DrawableFactory
import app.player.media.util.dpToPxInt
import c0.a.b.a.b
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorverel.transfer.feature.player.base.R

class EqualizerStyleAdapter : BaseQuickAdapter<EqualizerStyleAdapter.StyleItem, EqualizerStyleAdapter.Holder>(R.layout.player_item_equalizer_style) {

    class Holder(itemView: View) : BaseViewHolder(itemView) {
        val tvStyleName = itemView.findViewById<TextView>(R.id.tvStyleName)
    }

    /**
     * @param styleName 风格名称
     * @param selected 是否选中当前风格
     */
    class StyleItem(var styleName: String) {
        /**
         * Starts false. Nothing here keeps more than one item from being selected.
         */
        var selected = false
    }

    override fun convert(holder: Holder?, item: StyleItem?) {
        if (holder == null) return
        holder.tvStyleName.text = item!!.styleName
        // The background is rebuilt on each bind, so recycled views never keep the previous item's
        // look.
        holder.tvStyleName.background = if (item.selected) {
            DrawableFactory.createSolidDrawable(b.c(mContext, R.color.player_base_colorPrimary), mContext.dpToPxInt(20f))
        } else {
            val radius = mContext.dpToPxInt(20f)
            val strokeColor = Color.parseColor("#88FFFFFF")
            val strokeWidth = mContext.dpToPxInt(1f)
            // transparent rounded rectangle with a thin outline
            GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                shape = GradientDrawable.RECTANGLE
                // These checks skip the corner radius or the stroke when the dp conversion gives
                // 0.
                if (radius != 0) cornerRadius = radius.toFloat()
                if (strokeWidth != 0) setStroke(strokeWidth, strokeColor)
            }
        }
    }
}
