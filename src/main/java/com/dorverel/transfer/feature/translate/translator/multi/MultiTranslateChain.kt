/*
 * Tries the translators one by one from index, runs each result through the handler's line-count
 * check and moves to index + 1 on failure; with three translators where the first two fail, the
 * third's result is returned whatever it is.
 */
package com.dorverel.transfer.feature.translate.translator.multi

import com.dorverel.transfer.feature.translate.translator.handler.MultiResultHandler
import com.dorverel.transfer.feature.translate.translator.iterface.multi.IMultiTranslator

/** Asks the translators in order, from index on, until one succeeds; else the last failure. */
class MultiTranslateChain(
    private val translators: List<IMultiTranslator>,
    private val index: Int,
    private val handler: MultiResultHandler
) {
    fun process(data: MultiTransData): MultiTransResult {
        // An index past the end, as with an empty list, fails with -100 without calling any
        // translator.
        if (index >= translators.size) {
            return MultiTransResult(-100, "", data.to).apply { errorMsg = "no translator" }
        }
        val result = handler.handle(data, translators[index].translate(data))
        if (result.isTranslateSuc || index == translators.size - 1) return result
        return MultiTranslateChain(translators, index + 1, handler).process(data)
    }
}
