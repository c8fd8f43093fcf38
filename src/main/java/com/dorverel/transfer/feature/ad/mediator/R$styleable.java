/*
 * Attribute set and indexes that MediaView passes to obtainStyledAttributes.
 */
package com.dorverel.transfer.feature.ad.mediator;

public final class R$styleable {
    public static final int[] MediaView = {2130968876, 2130969322};
    /**
     * These indexes are positions in the MediaView array above, so they must follow its order.
     */
    public static final int MediaView_cornerRadius = 0;
    public static final int MediaView_maxHeight = 1;
}
