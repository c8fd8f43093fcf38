/*
 * Writes a byte total from DAO LiveData into the mine page's text views, with mode choosing the
 * received pair or the sent pair of views. The fragment's view must exist when a change arrives,
 * since the synthetic view properties are read on every change.
 */
package com.elvino.transfer.mine

import androidx.lifecycle.Observer
import app.util.ResourceUtils
import app.util.SizeFormatter
import com.dorverel.share.transfer.R
import kotlinx.android.synthetic.main.frag_mine.*

/**
 * Shows a transferred byte total on the mine page: mode 0 for the received total, 1 for the sent total.
 */
class SizeObserver(private val mode: Int, private val mineFragment: MineFragment) : Observer<Long?> {
    override fun onChanged(bytes: Long?) {
        when (mode) {
            0 -> {
                // A null total is shown as 0. The first part of the formatted result goes into the
                // size view, and the second part is placed into the receive or sent prefix string.
                // Any mode other than 0 or 1 throws NullPointerException.
                val triple = if (null == bytes) SizeFormatter.formatSize(0) else SizeFormatter.formatSize(bytes)
                mineFragment.receiveSizeTv.text = triple.first
                mineFragment.receiveUnitTv.text = ResourceUtils.getString(R.string.text_receive_prefix, triple.second)
            }
            1 -> {
                val triple = if (null == bytes) SizeFormatter.formatSize(0) else SizeFormatter.formatSize(bytes)
                mineFragment.sendSizeTv.text = triple.first
                mineFragment.sendUnitTv.text = ResourceUtils.getString(R.string.text_sent_prefix, triple.second)
            }
            else -> throw NullPointerException()
        }
    }
}
