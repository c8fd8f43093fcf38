/*
 * Binds each reverb name string to the text view of one popup row.
 */
package com.dorverel.transfer.feature.player.base.equalizer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorverel.transfer.feature.player.base.R

class ReverbPopupAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.player_item_popup_reverb) {

    override fun convert(holder: BaseViewHolder?, item: String?) {
        if (holder == null) return
        // A null holder is skipped; a null item fails at item!!.
        holder.setText(R.id.tv, item!!)
    }
}
