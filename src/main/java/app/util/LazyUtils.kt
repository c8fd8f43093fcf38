package app.util

import android.content.Context
import app.common.CommonEnv
import com.dorverel.transfer.feature.subtitle.language.SubLanguage

/** The player's plain settings (prefs "player_setting") and the search's language codes. */
object LazyUtils {

    private val preferences get() = CommonEnv.getContext().getSharedPreferences("player_setting", Context.MODE_PRIVATE)

    @JvmStatic
    fun getSetting(key: String): String = preferences.getString(key, "") ?: ""

    @JvmStatic
    fun setSetting(key: String, value: String) = preferences.edit().putString(key, value).apply()

    /** The search's language parameter for a language: its ISO 639-2 code, as "eng". */
    @JvmStatic
    fun languagesFor(language: SubLanguage): String = language.subLanguageId
}
