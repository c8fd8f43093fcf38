// Stands for kotlin.text.StringsKt under its obfuscated name w.b0.StringsKt (the Kotlin standard
// library, renamed in the shipped app): the members the code calls, handing on to the real library.
package w.b0;

import java.util.List;

public final class StringsKt {
    private StringsKt() {
    }

    /** split(delimiters, ignoreCase, limit) with Kotlin's default-argument mask (4: limit defaulted). */
    public static List<String> a(CharSequence text, String[] delimiters, boolean ignoreCase, int limit, int mask) {
        return kotlin.text.StringsKt.split(text, delimiters, ignoreCase, (mask & 4) != 0 ? 0 : limit);
    }

    /** startsWith(prefix, ignoreCase) with Kotlin's default-argument mask (2: ignoreCase defaulted). */
    public static boolean c(String text, String prefix, boolean ignoreCase, int mask) {
        return kotlin.text.StringsKt.startsWith(text, prefix, (mask & 2) == 0 && ignoreCase);
    }
}
