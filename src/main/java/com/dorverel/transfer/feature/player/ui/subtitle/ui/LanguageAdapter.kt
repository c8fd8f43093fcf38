/*
 * Binds subtitle language rows as a single-choice list: each row shows its language name and a
 * selected or unselected circle, depending on whether its adapter position equals
 * curSelectPosition.
 */
package com.dorverel.transfer.feature.player.ui.subtitle.ui

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.player.ui.R
import com.dorverel.transfer.feature.subtitle.language.SubLanguage

class LanguageAdapter(var curSelectPosition: Int, data: MutableList<SubLanguage>): BaseQuickAdapter<SubLanguage,BaseViewHolder>(R.layout.adapter_subtitle_language,data) {

    override fun convert(helper: BaseViewHolder?, item: SubLanguage?) {
        helper?.setText(R.id.tvLanguageName,item?.languageName)
        val imageView = helper?.getView<ImageView>(R.id.ivSelect)
        if(helper?.adapterPosition==curSelectPosition){
            imageView?.setImageResource(R.drawable.ic_circle_selected)
            imageView?.isSelected = true
        }else{
            imageView?.setImageResource(R.drawable.ic_circle_unselected)
            imageView?.isSelected = false
        }
        // Tapping the row's parent layout moves curSelectPosition to that row and rebinds every
        // row, so only the tapped row shows the selected icon.
        helper?.setOnClickListener(R.id.llLanguageParent){
            curSelectPosition = helper.adapterPosition
            notifyDataSetChanged()
        }

    }

}
