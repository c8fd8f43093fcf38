// Stands for a class of the Kotlin standard library's collections under its obfuscated name w.r.g
// (kotlin.collections, renamed in the shipped app): the members the code calls.
package w.r;

import java.util.List;

public final class g {
    private g() {
    }

    /** first(list). */
    public static <T> T a(List<? extends T> list) {
        return kotlin.collections.CollectionsKt.first(list);
    }

    /** last(list). */
    public static <T> T c(List<? extends T> list) {
        return kotlin.collections.CollectionsKt.last(list);
    }
}
