/*
 * Attribute resource IDs that MediaView reads through R$styleable.
 */
package com.dorverel.transfer.feature.ad.mediator;

public final class R$attr {
    public static final int cornerRadius = 2130968876;
    public static final int maxHeight = 2130969322;
}
