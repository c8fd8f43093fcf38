// Stands for kotlin.collections.CollectionsKt under its obfuscated name w.r.CollectionsKt (the
// Kotlin standard library, renamed in the shipped app): the members the code calls.
package w.r;

import java.util.List;

public final class CollectionsKt {
    private CollectionsKt() {
    }

    /** firstOrNull(list). */
    public static <T> T a(List<? extends T> list) {
        return kotlin.collections.CollectionsKt.firstOrNull(list);
    }
}
