// Stand-in for the companion app's pull-up SDK (not served): opens the companion's pull-up screen.
package com.example.pullupcaller;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import pullup.caller.api.PullUpResultListener;

/**
 * Starts the companion app's pull-up activity. Results: 1 started, 3 failed, 4 activity not found.
 * action is the broadcast the companion answers with when it is done.
 */
public class PullUpCaller {
    private final Context context;
    private final ComponentName component;
    public final String action;

    public PullUpCaller(Context context, ComponentName component, String action) {
        this.context = context.getApplicationContext();
        this.component = component;
        this.action = action;
    }

    /** Starts the pull-up. */
    public void a(PullUpResultListener listener) {
        Intent intent = new Intent().setComponent(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            listener.onResult(1, "started");
        } catch (ActivityNotFoundException e) {
            listener.onResult(4, "activity not found");
        } catch (RuntimeException e) {
            listener.onResult(3, String.valueOf(e.getMessage()));
        }
    }
}
