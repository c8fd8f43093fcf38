package com.dorverel.transfer.feature.player.ui.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A subtitle translation target language; the stored rows are the languages used, newest first. */
@Entity(tableName = "translate_language_model")
class LanguageModel(
    @PrimaryKey var languageCode: String,
    var languageName: String,
    var languageNameCN: String,
    var timestamp: Long
)
