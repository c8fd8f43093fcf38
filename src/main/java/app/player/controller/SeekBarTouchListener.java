package app.player.controller;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The seek bar's touches: each keeps the controls on screen; in control mode 3 the bar can't be
 * moved, so the touch is taken before the bar sees it.
 */
public class SeekBarTouchListener implements View.OnTouchListener {
    public final VideoControllerView controller;

    public SeekBarTouchListener(VideoControllerView controller) {
        this.controller = controller;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            controller.resetFadeOutTimer();
        }
        return controller.controlMode == 3;
    }
}
