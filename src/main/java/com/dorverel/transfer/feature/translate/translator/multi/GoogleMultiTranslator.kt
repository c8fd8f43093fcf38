package com.dorverel.transfer.feature.translate.translator.multi

import com.dorverel.transfer.feature.translate.translator.TranslatorSetting
import org.json.JSONObject

/**
 * The Google channel of the translation service: sends the first token key from remote config and
 * retries a request once when the service answers the configured retry code.
 */
class GoogleMultiTranslator(maxLength: Int) : HttpMultiTranslator("google", maxLength) {
    override fun request(body: JSONObject): Pair<Int, String?> {
        TranslatorSetting.curTokenKeyList().firstOrNull()?.let { body.put("key", it) }
        val answer = super.request(body)
        return if (answer.first == TranslatorSetting.curRetryCode()) super.request(body) else answer
    }
}
