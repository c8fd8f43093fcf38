/*
 * Retry action for a network failure during subtitle translation: it reports a subtitle_translate
 * event carrying the session's subtitle tag and the language code, then opens a new
 * SubtitleTranslateDialog for the same session, in that order.
 */
package app.subtitle.translate

import app.util.AppHelper
import com.dorverel.transfer.feature.player.ui.ui.dialog.SubtitleTranslateDialog

class NetworkErrorReloadAction(
    private val helper: SubtitleTranslateHelper,
    private val languageCode: String
) : () -> Unit {
    override fun invoke() {
        AppHelper.getServiceConfig("subtitle_translate").apply {
            addParam(
                "item_src",
                SubtitleSessionUtil.getSessionSubtitleTag(helper.sessionTag)
            )
            addParam("result", languageCode)
            addParam(
                "act",
                "translate_network_error_reload"
            )
            addParam(
                "msg",
                "translate_result_error"
            )
        }.report()
        SubtitleTranslateDialog(
            helper.context, helper.sessionTag
        ).show()
    }
}
