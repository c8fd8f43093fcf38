// Stands for kotlinx.coroutines' GlobalScope under its obfuscated name p.a.d1 (kotlinx.coroutines,
// renamed in the shipped app): the scope singleton the code passes to launch, handing on to the
// real GlobalScope.
package p.a;

import kotlinx.coroutines.GlobalScope;

public final class d1 {
    private d1() {
    }

    public static final GlobalScope a = GlobalScope.INSTANCE;
}
