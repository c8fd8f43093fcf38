package com.dorverel.transfer.feature.subtitle.language

/**
 * A language subtitles can be searched in: the search's code for it (ISO 639-2, as "eng"), its
 * ISO 639-1 code, its name, and whether subtitles in it can be searched and shown.
 */
data class SubLanguage(
    val subLanguageId: String,
    val iso639: String,
    val languageName: String,
    val searchEnabled: Boolean,
    val webEnabled: Boolean
)
