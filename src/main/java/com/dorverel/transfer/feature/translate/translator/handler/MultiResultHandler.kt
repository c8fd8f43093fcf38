package com.dorverel.transfer.feature.translate.translator.handler

import com.dorverel.transfer.feature.translate.translator.multi.MultiTransData
import com.dorverel.transfer.feature.translate.translator.multi.MultiTransResult

/** Judges a channel's result: it is a success only with one translated line for each line asked. */
class MultiResultHandler {
    fun handle(data: MultiTransData, result: MultiTransResult): MultiTransResult {
        if (result.isTranslateSuc && result.result.size != data.texts.size) {
            result.isTranslateSuc = false
            result.errorMsg = "expected ${data.texts.size} lines, got ${result.result.size}"
        }
        return result
    }
}
