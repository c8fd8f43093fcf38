package com.dorverel.transfer.feature.translate.translator

import android.content.Context
import app.common.CommonEnv
import com.player.ui.R

/**
 * What the translators share: where the translation service is (setting: prefs "server", key
 * "translate_url", else the string translate_server_url), the Google token keys and token
 * settings from remote config, and the status code on which a Google request is retried once.
 */
object TranslatorSetting {
    private var tokenKeyList: List<String> = emptyList()
    private var retryCode = 429
    private var tkkIndex: String? = null
    private var tkkMatcher: String? = null
    private var tkkSubStart = -1
    private var tkkSubEndOffset = -1

    fun serverUrl(): String {
        val context = CommonEnv.getContext()
        return context.getSharedPreferences("server", Context.MODE_PRIVATE)
            .getString("translate_url", null) ?: context.getString(R.string.translate_server_url)
    }

    fun curTokenKeyList(): List<String> = tokenKeyList

    fun updateGoogleTokenKey(list: List<String>) {
        tokenKeyList = list
    }

    fun fetchGoogleTokenKeySetting(indexStr: String?, matcher: String?, subStart: Int, subEndOffset: Int) {
        tkkIndex = indexStr
        tkkMatcher = matcher
        tkkSubStart = subStart
        tkkSubEndOffset = subEndOffset
    }

    fun curRetryCode(): Int = retryCode

    fun retryCode(code: Int) {
        retryCode = code
    }
}
