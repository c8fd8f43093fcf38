// Stands for kotlin.jvm.internal.Intrinsics under its obfuscated name w.v.c.Intrinsics (the Kotlin
// standard library, renamed in the shipped app): the members the code calls.
package w.v.c;

public final class Intrinsics {
    private Intrinsics() {
    }

    /** areEqual(a, b). */
    public static boolean a(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }
}
