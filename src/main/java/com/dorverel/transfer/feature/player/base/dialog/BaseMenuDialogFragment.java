package com.dorverel.transfer.feature.player.base.dialog;

import android.view.Gravity;

import app.player.media.util.MediaUtilsKt;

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

    /** As wide as the screen in portrait; half of it in landscape. */
    @Override
    public int getWidth() {
        return isPortrait() ? super.getWidth() : MediaUtilsKt.getScreenWidth(requireContext()) / 2;
    }

    @Override
    public int getGravity() {
        return isPortrait() ? Gravity.BOTTOM : Gravity.END;
    }
}
