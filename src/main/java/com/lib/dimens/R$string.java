/*
 * Holds one compile-time int constant that callers read statically.
 */
package com.lib.dimens;

public final class R$string {
    /**
     * Being a static final constant, this value is inlined into referencing classes when they
     * compile.
     */
    public static final int app_name = 0x7f120037;
}
