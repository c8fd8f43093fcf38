/*
 * Builds the language list on the calling thread and hands it to the callback right away. There is
 * one entry per ISO 639-1 code, with its three-letter code and its name in the device's locale,
 * ordered by LanguageNameComparator and then by name.
 */
package app.subtitle.language

import android.content.Context
import app.subtitle.dialog.LanguageNameComparator
import com.dorverel.transfer.feature.subtitle.language.SubLanguage
import java.util.Locale

/** The languages of the online subtitle search: every ISO 639-1 language, by name. */
object SubtitleLanguages {

    @JvmStatic
    fun load(context: Context, callback: (List<SubLanguage>) -> Unit) {
        val locale = context.resources.configuration.locale
        callback(Locale.getISOLanguages().map { SubLanguage(Locale(it).isO3Language, it, Locale(it).getDisplayLanguage(locale), true, true) }
            .sortedWith(LanguageNameComparator<SubLanguage>().thenBy { it.languageName }))
    }
}
