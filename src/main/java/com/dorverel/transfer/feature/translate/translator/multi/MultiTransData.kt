package com.dorverel.transfer.feature.translate.translator.multi

/** Lines to translate from a language ("" = detect) to another. */
class MultiTransData(val from: String, val to: String, val texts: List<String>, val extra: String)
