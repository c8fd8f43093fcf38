/*
 * String resource ID for the application name.
 */
package com.dorverel.transfer.feature.ad.mediator;

public final class R$string {
    public static final int app_name = 2131886135;
}
