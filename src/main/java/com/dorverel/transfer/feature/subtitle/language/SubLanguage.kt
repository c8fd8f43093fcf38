package com.dorverel.transfer.feature.subtitle.language

/** A language subtitles can be searched in: its ISO 639-1 code and its name. */
data class SubLanguage(val iso639: String, val languageName: String)
