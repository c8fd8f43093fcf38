package com.dorverel.transfer.feature.translate.translator.multi

/** The Bing channel of the translation service. */
class BingMultiTranslator(maxLength: Int) : HttpMultiTranslator("bing", maxLength)
