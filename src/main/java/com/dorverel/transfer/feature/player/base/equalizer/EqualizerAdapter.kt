/*
 * Shows one row per equalizer band, with the pair's first value as the label and its second value
 * as the level on a vertical seek bar. Every bar's range is set from maxProgress, so callers must
 * set it before rows are bound. The bar's start, change and stop events are passed to
 * seekBarAdapterChangeListener, each tagged with the row's adapter position, so one listener
 * serves all bands.
 */
package com.dorverel.transfer.feature.player.base.equalizer

import android.graphics.Color
import android.util.Pair
import android.view.View
import android.widget.SeekBar
import e.a.a.a.a.c.util.DrawableFactory
import c0.a.b.a.b
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorverel.transfer.feature.player.base.R
import com.dorverel.transfer.feature.player.base.widget.verticalseekbar.VerticalSeekBar

class EqualizerAdapter : BaseQuickAdapter<Pair<String, Int>, EqualizerAdapter.Holder>(R.layout.player_item_equalizer) {

    /**
     * Read on every bind. With the default 0, each bar's range is 0..0 and any level is clamped to
     * 0.
     */
    var maxProgress = 0

    var seekBarAdapterChangeListener: SeekBarChangeListener? = null

    /**
     * The bar's progress drawable is built once per holder, not per bind, so recycled rows keep
     * their look.
     */
    class Holder(itemView: View) : BaseViewHolder(itemView) {
        val seekBar = itemView.findViewById<VerticalSeekBar>(R.id.seekBar)

        init {
            seekBar.progressDrawable = DrawableFactory.createProgressDrawable(
                Color.parseColor("#DDDDDD"),
                Color.TRANSPARENT,
                0,
                0,
                b.c(itemView.context, R.color.player_base_colorAccent),
                0
            )
        }
    }

    override fun convert(holder: Holder?, item: Pair<String, Int>?) {
        // A null holder is skipped; a null item fails at item!!.
        if (holder == null) return
        holder.setText(R.id.tvHz, item!!.first as String)

        // The max is set before the progress so the new level is not clamped by an old range: with
        // max 0, setting 10 first would stay 0.
        holder.seekBar.max = maxProgress
        val progress = item.second as Int
        // The listener is attached before the progress is set, so the bind-time change reaches the
        // listener with fromUser false.
        holder.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The position is read when the event fires, not at bind time, so it follows rows
                // that have moved since binding.
                seekBarAdapterChangeListener?.onProgressChanged(holder.adapterPosition, seekBar, progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seekBarAdapterChangeListener?.onStartTrackingTouch(holder.adapterPosition, seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seekBarAdapterChangeListener?.onStopTrackingTouch(holder.adapterPosition, seekBar)
            }
        })
        holder.seekBar.progress = progress
    }

    interface SeekBarChangeListener {
        fun onProgressChanged(position: Int, seekBar: SeekBar, progress: Int, fromUser: Boolean)

        fun onStartTrackingTouch(position: Int, seekBar: SeekBar)

        fun onStopTrackingTouch(position: Int, seekBar: SeekBar)
    }
}
