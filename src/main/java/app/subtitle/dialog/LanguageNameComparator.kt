package app.subtitle.dialog

import com.dorverel.transfer.feature.subtitle.language.SubLanguage
import java.util.Locale

// Orders languages by the lowercased first letter of their name; empty names sort as "#".
class LanguageNameComparator<T> : Comparator<T> {

    /**
     * Only the first letter is compared, so "English" and "Estonian" compare equal. Both arguments
     * must be SubLanguage or the cast throws.
     */
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as SubLanguage).languageName.let { if (it.isNotEmpty()) it.lowercase(Locale.getDefault()).first().toString() else "#" },
            (o2 as SubLanguage).languageName.let { if (it.isNotEmpty()) it.lowercase(Locale.getDefault()).first().toString() else "#" })
    }
}
