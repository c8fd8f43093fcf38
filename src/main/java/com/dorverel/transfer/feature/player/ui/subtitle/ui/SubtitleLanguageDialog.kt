package com.dorverel.transfer.feature.player.ui.subtitle.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import app.subtitle.language.SubtitleLanguages
import com.dorverel.transfer.feature.player.base.dialog.BaseDialog
import com.dorverel.transfer.feature.subtitle.language.SubLanguage
import com.player.ui.R

/** Picks the language of the online subtitle search; OK hands the marked one to onPicked. */
class SubtitleLanguageDialog(
    context: Context,
    private val iso639: String,
    private val isCastPlay: Boolean,
    private val onPicked: (SubLanguage) -> Unit
) : BaseDialog(context) {

    override fun getLayoutId() = R.layout.dialog_subtitle_language

    override fun getHeight() = context.resources.getDimensionPixelOffset(R.dimen.qb_px_320)

    override fun getBackgroundColor(): Int = Color.parseColor(if (isCastPlay) "#f8292929" else "#cc292929")

    override fun initView(bundle: Bundle?) {
        SubtitleLanguages.load(context) { languages ->
            val adapter = LanguageAdapter(languages.indexOfFirst { it.iso639 == iso639 }, languages.toMutableList())
            findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter
                scrollToPosition(maxOf(adapter.curSelectPosition, 0))
            }
            findViewById<TextView>(R.id.tvOK).setOnClickListener {
                languages.getOrNull(adapter.curSelectPosition)?.let(onPicked)
                dismiss()
            }
        }
    }
}
