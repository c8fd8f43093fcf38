package com.dorverel.transfer.feature.translate.translator.iterface.multi

import com.dorverel.transfer.feature.translate.translator.multi.MultiTransData
import com.dorverel.transfer.feature.translate.translator.multi.MultiTransResult

/** One translation channel: translates all lines of the data or reports why it could not. */
interface IMultiTranslator {
    fun translate(data: MultiTransData): MultiTransResult
}
