package com.dorverel.transfer.feature.player.base.dialog;

import android.view.Gravity;

/**
 * A menu of the full-screen player: at the bottom in portrait, at the right edge in landscape.
 * fullScreen is set when the full-screen player opens it (the cast controls open it without).
 */
public abstract class BaseMenuDialogFragment extends BaseDialogFragment {
    private boolean fullScreen;

    public boolean getFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /** Fits the window to the screen's orientation again (its size and side). */
    public void updateOrientation() {
        android.view.Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(getWidth(), getHeight());
            window.setGravity(getGravity());
        }
    }

    @Override
    public int getGravity() {
        return isPortrait() ? Gravity.BOTTOM : Gravity.END;
    }
}
