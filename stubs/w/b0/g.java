// Stands for a class of the Kotlin standard library's text functions under its obfuscated name
// w.b0.g (kotlin.text, renamed in the shipped app): the members the code calls, handing on to the
// real library.
package w.b0;

import java.util.List;

public final class g {
    private g() {
    }

    /** split(delimiters, ignoreCase, limit) with Kotlin's default-argument mask (4: limit defaulted). */
    public static List<String> a(CharSequence text, String[] delimiters, boolean ignoreCase, int limit, int mask) {
        return StringsKt.a(text, delimiters, ignoreCase, limit, mask);
    }

    /** contains(other, ignoreCase) with Kotlin's default-argument mask (2: ignoreCase defaulted). */
    public static boolean a(CharSequence text, CharSequence other, boolean ignoreCase, int mask) {
        return kotlin.text.StringsKt.contains(text, other, (mask & 2) == 0 && ignoreCase);
    }
}
