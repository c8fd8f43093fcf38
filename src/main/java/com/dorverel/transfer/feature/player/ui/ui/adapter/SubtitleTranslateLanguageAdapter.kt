package com.dorverel.transfer.feature.player.ui.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorverel.transfer.feature.player.ui.model.LanguageModel
import com.player.ui.R
import video.notification.listener.ItemClickListener

/**
 * The translation languages: the commonly used ones first, then the others; the row at the
 * selected position carries the selected mark. A tap hands the row's LanguageModel to the listener.
 */
class SubtitleTranslateLanguageAdapter : RecyclerView.Adapter<SubtitleTranslateLanguageAdapter.Holder>() {
    private val languages = ArrayList<LanguageModel>()
    private var selectedPosition = -1
    private var listener: ItemClickListener<Any>? = null

    fun setData(common: List<LanguageModel>, others: List<LanguageModel>, selected: LanguageModel?) {
        languages.clear()
        languages.addAll(common)
        languages.addAll(others)
        if (selected != null) selectedPosition = languages.indexOfFirst { it.languageCode == selected.languageCode }
        notifyDataSetChanged()
    }

    fun setOnItemCLickListener(listener: ItemClickListener<Any>) {
        this.listener = listener
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getItemCount() = languages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_subtitle_language, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val language = languages[position]
        holder.itemView.findViewById<TextView>(R.id.tvLanguageName).text = language.languageName
        holder.itemView.findViewById<ImageView>(R.id.ivSelect).setImageResource(
            if (position == selectedPosition) R.drawable.ic_circle_selected else R.drawable.ic_circle_unselected)
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition, language) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
