/*
 * Coordinates subtitle translation for one player session and reports each outcome as a
 * subtitle_translate event. translate() hands a local SubtitleEntity to the lazily built
 * TranslateViewModel, and results come back through two listeners registered when that view model
 * is created. The multi-translate listener acts only while enabled and translating are both true.
 * It closes the loading dialog, shows either a success dialog or an error snackbar, and on success
 * stores the entity and forwards it to the weakly held callback. The cancel listener clears
 * translating and cancels the view model's work.
 */
package app.subtitle.translate

import android.content.Context
import android.content.DialogInterface
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.player.database.PlayerDatabaseManager
import app.subtitle.dialog.SubtitleErrorSnackbar
import app.media.subtitle.SubtitleEntity
import app.media.subtitle.SubtitleEntityBase
import app.util.AppHelper
import com.dorverel.transfer.feature.player.ui.model.LanguageModel
import com.dorverel.transfer.feature.player.ui.subtitle.ui.SubtitleLoadingDialog
import com.dorverel.transfer.feature.player.ui.subtitle.viewmodel.LanguageModelViewModel
import com.dorverel.transfer.feature.player.ui.subtitle.viewmodel.TranslateViewModel
import com.dorverel.transfer.feature.player.ui.ui.dialog.SubtitleTranslateDialog
import com.dorverel.transfer.feature.translate.translator.multi.MultiTransResult
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class SubtitleTranslateHelper(
    val context: Context,
    val sessionTag: String
) {

    /**
     * Built on first access, which also registers both listeners; translate() and cancelListener
     * both go through this property.
     */
    val viewModel: TranslateViewModel by lazy {
        TranslateViewModel().also {
            it.setOnLanguageSubtitleEntityListener(this.languageSubtitleListener)
            it.setOnTranslateDataListener(this.translateDataListener)
        }
    }

    @JvmField
    var loadingDialog: SubtitleLoadingDialog? = null

    /**
     * Held weakly, so the callback's owner is not kept alive by the helper; once the reference is
     * cleared, results are silently dropped.
     */
    @JvmField
    var listenerRef: WeakReference<EntityCallback>? = null

    /**
     * Stores the entity as translatedEntity before forwarding it, and does so regardless of
     * enabled or translating.
     */
    private val languageSubtitleListener =
        TranslateViewModel.OnSubtitleEntityListener { subtitleEntity ->
            translatedEntity = subtitleEntity
            listenerRef?.get()?.onSubtitleEntity(subtitleEntity)
        }

    private val translateDataListener = object : TranslateViewModel.OnMultiTranslateListener {

        override fun onMultiTranslated(
            subtitleEntity: SubtitleEntity,
            languageModel: LanguageModel,
            result: MultiTransResult?
        ) {
            // Results that arrive while disabled, or after translating was cleared by a cancel or
            // an earlier result, are ignored entirely, reports included.
            if (enabled && translating) {
                val languageCode = languageModel.languageCode
                // An empty langMap counts as a failed translation.
                val translatedValid = subtitleEntity.langMap.isNotEmpty()
                loadingDialog?.dismiss()
                if (translatedValid) {
                    // On success a new SubtitleLoadingDialog is shown with state 2, rather than
                    // reusing the one just dismissed.
                    SubtitleLoadingDialog(context).also {
                        it.updateState(2)
                        it.show()
                    }
                } else {
                    // The retry lambda reports translate_fail_reload and reopens the translate
                    // dialog; SearchAgainListener runs it before dismissing the snackbar.
                    SubtitleErrorSnackbar.showErrorSnackbar(
                        context,
                        com.player.ui.R.string.player_ui_subtitle_translate_fail
                    ) {
                        AppHelper.getServiceConfig(
                            "subtitle_translate"
                        ).apply {
                            addParam(
                                "item_src",
                                SubtitleSessionUtil.getSessionSubtitleTag(sessionTag)
                            )
                            addParam("result", languageCode)
                            addParam(
                                "act",
                                "translate_fail_reload"
                            )
                            addParam(
                                "msg",
                                "translate_result_error"
                            )
                        }.report()
                        SubtitleTranslateDialog(context, sessionTag).show()
                    }
                }
                // Success path: stores the entity, passes the language model to
                // handleTranslateSuccessDb, notifies the callback, then reports.
                if (translatedValid) {
                    this@SubtitleTranslateHelper.translatedEntity = subtitleEntity
                    viewModel.handleTranslateSuccessDb(context, languageModel)
                    listenerRef?.get()?.onSubtitleEntity(subtitleEntity)
                    AppHelper.getServiceConfig(
                        "subtitle_translate"
                    ).apply {
                        addParam(
                            "item_src",
                            SubtitleSessionUtil.getSessionSubtitleTag(sessionTag)
                        )
                        addParam("result", languageCode)
                        addParam("act", "translate_success")
                    }.report()
                } else {
                    AppHelper.getServiceConfig(
                        "subtitle_translate"
                    ).apply {
                        addParam("act", "translate_fail")
                        addParam(
                            "item_type",
                            result?.channel.toString()
                        )
                        addParam(
                            "item_src",
                            SubtitleSessionUtil.getSessionSubtitleTag(sessionTag)
                        )
                        addParam("result", languageCode)
                        addParam("msg", result?.errorMsg ?: "unknown")
                        addParam("reason", result?.statusCode.toString())
                    }.report()
                }
                // Cleared on both branches, so a duplicate result is dropped until translating is
                // set to true again.
                translating = false
            }
        }

    }

    /**
     * Gate for results. This class only ever sets it to false, so it has to be set to true from
     * outside before a result is accepted.
     */
    var translating = false

    /**
     * A second gate: while it is false, results are dropped even if translating is true.
     */
    @JvmField
    var enabled = true

    @JvmField
    var cachedEntity: SubtitleEntity? = null
    /**
     * Overwritten by both listeners with the latest entity each one received.
     */
    @JvmField
    var translatedEntity: SubtitleEntity? = null

    /**
     * Only SubtitleEntity instances are translated; other SubtitleEntityBase types are ignored
     * without notice. The target is the language code currently selected for this context.
     */
    fun translate(subtitleEntity: SubtitleEntityBase) {
        if (subtitleEntity is SubtitleEntity) {
            viewModel.loadLocalSubtitleEntity(
                subtitleEntity,
                LanguageModelViewModel.getSelectedLanguageCode(context),
                SubtitleSessionUtil.getSessionSubtitleTag(sessionTag)
            )
        }
    }

    /**
     * Receives translated entities; as a fun interface it also accepts a lambda.
     */
    fun interface EntityCallback {
        fun onSubtitleEntity(entity: SubtitleEntity)
    }

    companion object {
        // Reports a reuse when the current language already has a stored language model.
        fun reportTranslateRestartIfNeed(context: Context) {
            // The coroutine scope comes from the LifecycleOwner, so any other context returns
            // without reporting.
            if (context !is LifecycleOwner) return
            // The lookup runs in lifecycleScope, so it is cancelled if the owner is destroyed
            // first.
            context.lifecycleScope.launch {
                PlayerDatabaseManager.getInstance().languageDao.findByLanguageCode(
                    LanguageModelViewModel.getSelectedLanguageCode(context)
                )?.also {
                    AppHelper.getServiceConfig(
                        "subtitle_translate"
                    ).apply {
                        addParam("act", "reuse")
                    }.report()
                }
            }
        }
    }

    /**
     * Clears translating before cancelling, so a result delivered afterwards fails the gate in
     * onMultiTranslated.
     */
    val cancelListener = DialogInterface.OnCancelListener {
        translating = false
        viewModel.cancelTranslate()
        AppHelper.getServiceConfig(
            "subtitle_translate"
        ).apply {
            addParam("item_src", SubtitleSessionUtil.getSessionSubtitleTag(sessionTag))
            addParam("act", "translate_cancel")
        }.report()
    }
}
