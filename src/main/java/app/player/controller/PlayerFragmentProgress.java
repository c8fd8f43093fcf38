package app.player.controller;

import android.view.View;

/**
 * The progress loop of the pure-audio screen: callback is posted on the controls' root while
 * running; hiding or resetting it stops the loop.
 */
public class PlayerFragmentProgress {
    public final View root;
    public Runnable callback;
    public boolean running;
    public int visibility = View.GONE;

    public PlayerFragmentProgress(View root) {
        this.root = root;
    }

    public void updateVisibility(int visibility) {
        this.visibility = visibility;
        if (visibility != View.VISIBLE) {
            reset();
        }
    }

    public void reset() {
        running = false;
        if (callback != null) {
            root.removeCallbacks(callback);
        }
    }
}
