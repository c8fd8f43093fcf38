/*
 * Lets the user pick a target language for subtitle translation and passes the choice to a new
 * SubtitleTranslateDialog for the same session. On setup, initView splits the full language list
 * into one commonly used entry and the rest, and hands both to LanguageModelViewModel. It also
 * asks the view model for the locally stored selection. The view model's two callbacks copy the
 * lists into this dialog's fields and push them, with the stored selection, into the adapter. Row
 * taps only record selectedLanguageModel; OK reopens the translate dialog with that model and logs
 * the resolved code, while Cancel reopens it unchanged.
 */
package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppHelper
import app.player.media.util.MediaUtilsKt as ScreenUtil
import video.notification.listener.ItemClickListener
import app.subtitle.translate.SubtitleSessionUtil
import app.analytics.AnalyticsEvent
import com.player.ui.R
import com.dorverel.transfer.feature.player.base.dialog.BaseDialog
import com.dorverel.transfer.feature.player.ui.model.LanguageModel
import com.dorverel.transfer.feature.player.ui.subtitle.viewmodel.LanguageModelViewModel
import com.dorverel.transfer.feature.player.ui.ui.adapter.SubtitleTranslateLanguageAdapter

class SubtitleTranslateLanguageDialog(context: Context, private val sessionTag: String) :
    BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.layout_subtitle_translate_language
    override fun getWidth(): Int = ScreenUtil.dpToPxInt(context, 320f)
    override fun getHeight(): Int = ScreenUtil.dpToPxInt(context, 320f)
    override fun getBackgroundRoundRadius(): Int = ScreenUtil.dpToPxInt(context, 4f)

    override fun getBackgroundColor(): Int = Color.parseColor("#cc292929")

    private val subtitleTranslateLanguageAdapter = SubtitleTranslateLanguageAdapter()

    private val commonlyUsedList: ArrayList<LanguageModel> = ArrayList()
    private val otherList: ArrayList<LanguageModel> = ArrayList()
    /**
     * Selection loaded from storage through the view model, used only as the adapter's initial
     * highlight; selectedLanguageModel, in contrast, changes only when a row is tapped here.
     */
    private var localSelectedLanguageModel: LanguageModel? = null
    private var selectedLanguageModel: LanguageModel? = null

    /**
     * The body runs on first access in initView, after construction has already initialized the
     * two listener fields declared below.
     */
    private val languageModelViewModel: LanguageModelViewModel by lazy {
        LanguageModelViewModel().run {
            setOnLanguageModelListener(onLanguageModelListener)
            setOnLanguageModelListListener(onLanguageModelListListener)
            return@run this
        }
    }

    private val onLanguageModelListener = object : LanguageModelViewModel.OnLanguageModelListener {
        override fun onLanguageModelLoaded(languageModel: LanguageModel) {
            localSelectedLanguageModel = languageModel
            subtitleTranslateLanguageAdapter.setData(
                commonlyUsedList,
                otherList,
                localSelectedLanguageModel
            )
        }
    }

    private val onLanguageModelListListener =
        object : LanguageModelViewModel.OnLanguageModelListListener {
            override fun onLanguageModelListLoaded(
                commonlyUses: ArrayList<LanguageModel>,
                others: ArrayList<LanguageModel>
            ) {
                // Clearing before adding stops the lists from growing if the callback fires more
                // than once.
                commonlyUsedList.clear()
                otherList.clear()
                commonlyUsedList.addAll(commonlyUses)
                otherList.addAll(others)
                subtitleTranslateLanguageAdapter.setData(
                    commonlyUsedList,
                    otherList,
                    localSelectedLanguageModel
                )
            }
        }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<AppCompatTextView>(R.id.okTv).setTextColor(
            c0.a.b.a.b.c(
                context, R.color.player_ui_colorPrimary
            )
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = subtitleTranslateLanguageAdapter
        updateLanguageList()
        initListener()

        // Either callback order works, because each pushes the current lists and stored selection
        // to the adapter, so whichever runs later shows both.
        languageModelViewModel.getLocalSelectedLanguageModel(context)
    }

    private fun initListener() {
        subtitleTranslateLanguageAdapter.setOnItemCLickListener(object : ItemClickListener<Any> {
            override fun onItemClick(view: View, position: Int, data: Any) {
                val languageModel = data as LanguageModel

                selectedLanguageModel = languageModel
                // The tapped position is set and the whole list redrawn so the previous highlight
                // is cleared.
                subtitleTranslateLanguageAdapter.setSelectedPosition(position)
                subtitleTranslateLanguageAdapter.notifyDataSetChanged()
            }
        })

        findViewById<AppCompatTextView>(R.id.cancelTv).setOnClickListener(View.OnClickListener {
            SubtitleTranslateDialog(context, sessionTag).show()
            dismiss()
        })
        findViewById<AppCompatTextView>(R.id.okTv).setOnClickListener(View.OnClickListener {
            // The language code resolves in three steps: the model tapped here, else
            // LanguageModelViewModel.getSelectedLanguageCode, else "en". Only the first step also
            // updates the new dialog's language model.
            val subtitleTranslateDialog = SubtitleTranslateDialog(context, sessionTag)
            var languageCode: String = ""
            selectedLanguageModel?.run {
                languageCode = this.languageCode
                subtitleTranslateDialog.updateLanguageModel(this)
            }
            subtitleTranslateDialog.show()
            if (languageCode.isBlank()) {
                languageCode = LanguageModelViewModel.getSelectedLanguageCode(context)
                if (languageCode.isBlank()) {
                    languageCode = "en"
                }
            }

            (AppHelper.getServiceConfig("subtitle_translate") as AnalyticsEvent).apply {
                addParam("item_src", SubtitleSessionUtil.getSessionSubtitleTag(sessionTag))
                addParam("result", languageCode)
                addParam("act", "language_confirm")
                send()
            }
            dismiss()

        })
    }

    private fun updateLanguageList() {
        val languageModelList = LanguageModelViewModel.createLanguageModelList(context)
        // An empty list skips the view model call, so the field lists stay empty.
        if (languageModelList.isNotEmpty()) {
            // The first language is listed as commonly used, the rest as others
            val commonUsedList = ArrayList<LanguageModel>()
            val first = languageModelList[0]
            commonUsedList.add(first)
            // Removing the first entry turns the returned list itself into the others list: for
            // [A, B, C], commonly used is [A] and others is [B, C].
            languageModelList.remove(first)
            languageModelViewModel.getLanguageModelList(commonUsedList, languageModelList)
        }
    }
}
