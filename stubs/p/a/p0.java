// Stands for kotlinx.coroutines' Dispatchers under its obfuscated name p.a.p0 (kotlinx.coroutines,
// renamed in the shipped app): a() is the main-thread dispatcher, handing on to the real one.
package p.a;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class p0 {
    private p0() {
    }

    public static CoroutineDispatcher a() {
        return Dispatchers.getMain();
    }
}
