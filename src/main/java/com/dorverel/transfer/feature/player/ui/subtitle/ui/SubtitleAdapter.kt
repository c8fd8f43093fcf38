/*
 * Binds downloadable subtitle rows, marking the row at curSelectPosition and showing each item's
 * name plus a description built from its desc and a readable file size. Sizes are scaled by powers
 * of 1024 and rounded to whole units.
 */
package com.dorverel.transfer.feature.player.ui.subtitle.ui

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import app.subtitle.model.SubtitleItem
import java.text.DecimalFormat

class SubtitleAdapter(var curSelectPosition: Int, data: List<SubtitleItem>) : BaseQuickAdapter<SubtitleItem, BaseViewHolder>(R.layout.adapter_subtitle_select, data) {

    private val UNIT_B = "b"
    private val UNIT_KB = "kb"
    private val UNIT_MB = "mb"
    private val UNIT_GB = "gb"
    private val SIZE_KB = 1024L
    private val SIZE_MB = 1024 * 1024L
    private val SIZE_GB = 1024 * 1024 * 1024L
    private val FORMAT_PATTERN = "#"

    /**
     * Uses the largest unit the size reaches and never divides plain bytes, e.g. 500 gives 500b,
     * 1536 gives 2kb and 1048576 gives 1mb.
     */
    fun getFileSize(size: Long): String {
        var resultSize: String
        if (size >= SIZE_GB) {
            resultSize = "${executeDivide(size, SIZE_GB)}${UNIT_GB}"
        } else if (size >= SIZE_MB) {
            resultSize = "${executeDivide(size, SIZE_MB)}${UNIT_MB}"
        } else if (size >= SIZE_KB) {
            resultSize = "${executeDivide(size, SIZE_KB)}${UNIT_KB}"
        } else {
            resultSize = "${size}${UNIT_B}"
        }
        return resultSize
    }

    /**
     * 执行除法，结果按 FORMAT_PATTERN 取整
     *
     * @return divisor / dividend
     */
    private fun executeDivide(divisor: Long, dividend: Long): String {
        // The # pattern keeps no fraction digits, and DecimalFormat rounds half-even by default,
        // so 1.5 becomes 2 and 2.5 also becomes 2.
        val decimalFormat = DecimalFormat(FORMAT_PATTERN)
        return decimalFormat.format(divisor.toDouble() / dividend)
    }


    override fun convert(helper: BaseViewHolder?, item: SubtitleItem?) {
        helper?.setImageResource(R.id.ivSelect,if(helper.adapterPosition==curSelectPosition) R.drawable.ic_circle_selected else R.drawable.ic_circle_unselected)
        val subtitle = item?.name ?: ""
        val from = item?.desc
        // This fallback stays when sizeText is not a whole number and toLong throws; a null
        // sizeText gives 0 instead, which shows as /0b.
        var size = "/0kb"
        try {
            size = "/" + getFileSize((item?.sizeText)?.toLong() ?: 0)
        } catch (e: Exception) {
        }
        val des = from + size
        helper?.getView<TextView>(R.id.tvSubtitle)?.text = subtitle
        helper?.getView<TextView>(R.id.tvDes)?.text = des
    }
}
