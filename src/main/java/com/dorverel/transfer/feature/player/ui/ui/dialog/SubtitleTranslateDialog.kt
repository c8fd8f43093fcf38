/*
 * Shows a dialog for picking a target language and starting, or undoing, a subtitle translation
 * for one player session. The player controller is found through the session's presenter, and its
 * subtitleHelper supplies the original entity, the current translation, the loading dialog and the
 * view model that does the work. The label shows a default language first, and the view model's
 * listener may later replace it with the stored choice. Clicks go to one listener that sorts them
 * by view id, and every action sends a "subtitle_translate" event. Every action except opening
 * help closes the dialog.
 */
package com.dorverel.transfer.feature.player.ui.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.util.AppHelper
import app.media.subtitle.SubtitleEntity
import app.main.modules.base.support.util.LazyUtils
import app.player.controller.VideoControllerView
import player.presenter.PlayerPresenter
import player.subtitle.SubtitleManager
import app.subtitle.dialog.SubtitleErrorSnackbar
import app.subtitle.translate.NetworkErrorReloadAction
import app.subtitle.translate.getSessionSubtitleTag
import app.player.media.util.dpToPxInt
import com.bumptech.glide.Glide
import com.player.ui.R
import com.dorverel.transfer.feature.player.base.dialog.BaseDialog
import com.dorverel.transfer.feature.player.ui.model.LanguageModel
import com.dorverel.transfer.feature.player.ui.subtitle.ui.SubtitleLoadingDialog
import com.dorverel.transfer.feature.player.ui.subtitle.viewmodel.LanguageModelViewModel
import com.dorverel.transfer.feature.translate.R.array
import app.skin.ResourceUtil

class SubtitleTranslateDialog(context: Context, val sessionTag: String) : BaseDialog(context) {
    /**
     * The presenter is looked up by this dialog's session tag, so the controller it yields belongs
     * to that session.
     */
    private val playerPresenter by LazyUtils.lazyValue { PlayerPresenter.getPresenter(sessionTag) }
    /**
     * This is null until updateSelectedLanguageText, the loaded-model listener or
     * updateLanguageModel sets it; handleSubtitleTranslate does nothing while it is null.
     */
    private var languageModel: LanguageModel? = null
    private val languageModelViewModel by LazyUtils.lazyValue {
        LanguageModelViewModel().apply {
            setOnLanguageModelListener(this@SubtitleTranslateDialog.onLanguageModelListener)
        }
    }
    /**
     * This replaces the default model and its label with the model the view model reports; the
     * null-safe lookup skips the label if that view is absent.
     */
    private val onLanguageModelListener = object : LanguageModelViewModel.OnLanguageModelListener {
        override fun onLanguageModelLoaded(languageModel: LanguageModel) {
            this@SubtitleTranslateDialog.languageModel = languageModel
            findViewById<TextView?>(R.id.selectedLanguageTv)?.text = languageModel.languageName
        }
    }

    /**
     * This takes index 0 of three parallel string arrays, so all three must be non-empty and kept
     * in the same order, and it stamps the model with the current time.
     */
    private fun createDefaultLanguageModel(): LanguageModel {
        val languageName = context.resources.getStringArray(array.translate_language_name)[0]
        val languageCode = context.resources.getStringArray(array.translate_language_code)[0]
        val localName = context.resources.getStringArray(array.translate_local_lang_map_array)[0]
        val now = System.currentTimeMillis()
        return LanguageModel(languageCode,languageName,localName,now)
    }

    override fun initView(bundle: Bundle?) {
        // Preload the help image
        Glide.with(context)
            .load(R.drawable.icon_translate_help_top_pic)
            .preload()
        // A LightingColorFilter with multiplier 0 clears each pixel's RGB and then adds the
        // primary color, so the icon becomes a solid primary-colored shape with its alpha kept; if
        // the drawable is null, the also block sets a null image.
        ContextCompat.getDrawable(context, R.drawable.icon_translate_tag_back)?.apply {
            colorFilter = LightingColorFilter(0x00000000, ResourceUtil.getColor(context, R.color.player_ui_colorPrimary))
        }.also {
            findViewById<ImageView>(R.id.selectedLanguageIv).setImageDrawable(it)
        }

        findViewById<TextView>(R.id.selectedLanguageTv).setTextColor(ResourceUtil.getColor(context, R.color.player_ui_colorPrimary))
        findViewById<AppCompatTextView>(R.id.translateDoneTv).setTextColor(ResourceUtil.getColor(context, R.color.player_ui_colorPrimary))
        updateSelectedLanguageText()
        // The remake button is shown only when a controller exists and already holds a translated
        // entity; a missing controller counts as no content.
        val hasTranslateContent = (playerPresenter.playerView as VideoControllerView?)?.run {
            subtitleHelper.translatedEntity != null
        } ?: false
        findViewById<AppCompatTextView>(R.id.remakeTv).run {
            visibility = if (hasTranslateContent) View.VISIBLE else View.GONE
        }
        // Each view gets its own listener instance, which keeps no state and dispatches only on
        // the clicked view's id.
        findViewById<AppCompatTextView>(R.id.translateDoneTv).setOnClickListener(ActionClickListener())
        findViewById<FrameLayout>(R.id.translateHelpFl).setOnClickListener(ActionClickListener())
        findViewById<TextView>(R.id.selectedLanguageTv).setOnClickListener(ActionClickListener())
        findViewById<ImageView>(R.id.selectedLanguageIv).setOnClickListener(ActionClickListener())
        findViewById<ImageView>(R.id.closeIv).setOnClickListener(ActionClickListener())
        findViewById<AppCompatTextView>(R.id.remakeTv).setOnClickListener(ActionClickListener())
    }

    /**
     * The default is shown at once so the label is never empty, and the stored choice is then
     * requested; when it arrives, the listener overwrites both the model and the label.
     */
    private fun updateSelectedLanguageText() {
        languageModel?.let {
            findViewById<TextView?>(R.id.selectedLanguageTv)?.text = it.languageName
        } ?: createDefaultLanguageModel().also {
            languageModel = it
            findViewById<TextView?>(R.id.selectedLanguageTv)?.text = it.languageName
            languageModelViewModel.getLocalSelectedLanguageModel(context)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_subtitle_translate
    }

    override fun getWidth(): Int {
        // The dialog is a 320 by 320 dp square.
        return context.dpToPxInt(320f)
    }

    override fun getHeight(): Int {
        return context.dpToPxInt(320f)
    }

    override fun getBackgroundColor(): Int {
        // The color is in #AARRGGBB form, so this dark grey background is partly transparent.
        return Color.parseColor("#cc292929")
    }

    override fun getBackgroundRoundRadius(): Int {
        return context.dpToPxInt(4f)
    }


    private inner class ActionClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when(v.id) {
                R.id.translateDoneTv -> {
                    handleSubtitleTranslate()
                }
                R.id.translateHelpFl -> {
                    SubtitleTranslateHelpDialog(context, sessionTag)
                            .show()
                    AppHelper.getServiceConfig("subtitle_translate").apply {
                        put("item_src", sessionTag.getSessionSubtitleTag())
                        put("act", "help")

                    }.send()
                }
                // The language picker opens as a separate dialog, and this one closes instead of
                // staying behind it.
                R.id.selectedLanguageTv,R.id.selectedLanguageIv -> {
                    showSubtitleTranslateLanguageDialog()
                    dismiss()
                }
                R.id.closeIv -> {
                    dismiss()
                }
                R.id.remakeTv -> {
                    // Restore the original subtitle and drop the saved translation
                    (playerPresenter.playerView as VideoControllerView?)?.run controller@{
                        // With no cached original entity, nothing is restored or deleted, but the
                        // event below is still sent and the dialog still closes.
                        subtitleHelper.cachedEntity?.run {
                            SubtitleManager.attachSubtitle(
                                this@SubtitleTranslateDialog.sessionTag,
                                this,
                                context,
                                this@controller,
                                subtitleLayout
                            )
                            subtitleHelper.translatedEntity = null
                            // The stored translation is deleted by the stored selected language
                            // code, not by this dialog's languageModel, together with the
                            // session's subtitle tag.
                            val languageCode = LanguageModelViewModel.getSelectedLanguageCode(subtitleHelper.context)
                            val sessionTag = subtitleHelper.sessionTag.getSessionSubtitleTag()
                            subtitleHelper.viewModel.deleteTranslateContentModel(languageCode, sessionTag)
                        }
                    }
                    // This picks the language for the event: the dialog's code if it is not blank,
                    // otherwise the stored selection, otherwise "en". For example, a null model
                    // and an empty stored code give "en".
                    val language = run {
                        val lan = languageModel?.languageCode.orEmpty()
                        if (lan.isBlank()) {
                            lan.ifBlank { LanguageModelViewModel.getSelectedLanguageCode(context).ifBlank{"en"} }
                        } else {
                            lan
                        }
                    }
                    AppHelper.getServiceConfig("subtitle_translate").apply {
                        put("item_src", sessionTag.getSessionSubtitleTag())
                        put("result", language)
                        put("act", "translate_remake")

                    }.send()
                    dismiss()
                }
            }

        }

    }

    private fun showSubtitleTranslateLanguageDialog() {
        SubtitleTranslateLanguageDialog(context, sessionTag).show()
        AppHelper.getServiceConfig("subtitle_translate").apply {
            put("item_src", sessionTag.getSessionSubtitleTag())
            put("act", "language")

        }.send()
    }

    /**
     * This only stores the model; the label changes only when updateSelectedLanguageText runs,
     * which initView does.
     */
    fun updateLanguageModel(languageModel: LanguageModel) {
        this.languageModel = languageModel
    }



    /**
     * If no language model is set, nothing happens, not even dismiss. Otherwise the controller
     * block may return early, when there is no controller, the cached entity is not a
     * SubtitleEntity or it has no translations, but translate_confirm is still sent and the dialog
     * closes.
     */
    private fun handleSubtitleTranslate() {
        languageModel?.run {
            val targetLanguage = this
            val builtinController = (playerPresenter.playerView as VideoControllerView?)
            builtinController?.run {
                // Shadows the class sessionTag: the translation is saved under the session's
                // subtitle tag, the key it is loaded and deleted by.
                val handler = subtitleHelper
                val sessionTag = handler.sessionTag.getSessionSubtitleTag()
                val entity = handler.cachedEntity
                // The return leaves only the controller's run block, so the confirm event and
                // dismiss below still happen.
                if (entity !is SubtitleEntity) return@run
                if (entity.translations.isNullOrEmpty()) return@run
                // A null context or a null activeNetworkInfo both count as no network.
                val isNetAvailable = handler.context?.run {
                    (getSystemService(
                            Context.CONNECTIVITY_SERVICE,
                    ) as ConnectivityManager)
                            .activeNetworkInfo?.isAvailable ?: false
                } ?: false

                // Any loading dialog still on screen is closed before a new one may replace it, so
                // two never stack.
                handler.loadingDialog?.run {
                    if (isShowing) {
                        dismiss()
                    }
                }
                val protagonistLanguage = languageCode
                // With a network, a new loading dialog is shown in state 1, and cancelling it goes
                // to the helper's cancel listener.
                if (isNetAvailable) {
                    handler.loadingDialog = SubtitleLoadingDialog(handler.context)
                            .addSubtitleLoadingCancelListener(handler.cancelListener)
                            .apply {
                                updateState(1)
                                show()
                            }

                }
                // Without a network, a snackbar offers a reload action that holds the helper and
                // the target language code.
                if (!isNetAvailable) {
                    SubtitleErrorSnackbar.showErrorSnackbar(
                            handler.context,
                            R.string.player_ui_network_error,
                            NetworkErrorReloadAction(
                                    handler,
                                    protagonistLanguage
                            )
                    )
                }
                // translate_start is sent whether or not the network is up; the outcome is
                // reported separately below.
                AppHelper.getServiceConfig("subtitle_translate").apply {
                    put("item_src", handler.sessionTag.getSessionSubtitleTag())
                    put("result", protagonistLanguage)
                    put("act", "translate_start")

                }.send()
                if (isNetAvailable) {
                    // The translating flag is set before the view model starts, so the helper sees
                    // the job as running from its first step. The entity and the target model are
                    // passed with the session subtitle tag.
                    handler.translating = true
                    handler.viewModel.handleMultiTranslate(entity, targetLanguage, sessionTag)
                } else {
                    // A missing network is reported as a failed translation, with the fixed reason
                    // -300 and the message "translate_network_error".
                    AppHelper.getServiceConfig("subtitle_translate").apply {
                        put("act", "translate_fail")
                        put("item_type", 0.toString())
                        put("item_src", handler.sessionTag.getSessionSubtitleTag())
                        put("result", protagonistLanguage)
                        put("msg", "translate_network_error")
                        put("reason", (-300).toString())

                    }.send()
                }
            }
            AppHelper.getServiceConfig("subtitle_translate").apply {
                put("item_src", sessionTag.getSessionSubtitleTag())
                put("result", targetLanguage.languageCode)
                put("act", "translate_confirm")

            }.send()
            dismiss()
        }
    }
}
