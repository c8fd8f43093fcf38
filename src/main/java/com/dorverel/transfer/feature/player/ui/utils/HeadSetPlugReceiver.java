package com.dorverel.transfer.feature.player.ui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Calls back when a wired headset is plugged or unplugged or a Bluetooth headset connects or drops.
 * Whoever registers it sets registered, so that it is unregistered only once.
 */
public class HeadSetPlugReceiver extends BroadcastReceiver {
    public final Context context;
    public boolean registered;
    private final Function0<Unit> onChange;

    public HeadSetPlugReceiver(Context context, Function0<Unit> onChange) {
        this.context = context;
        this.onChange = onChange;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky HEADSET_PLUG broadcast delivered at registration is not a change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        onChange.invoke();
    }
}
