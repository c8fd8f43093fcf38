package app.player.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.dorverel.transfer.feature.player.ui.controller.views.VideoRepeatView;

/** Once the repeat panel has faded out, its animator drops this listener for the next fade in. */
public class OverlayFadeListener extends AnimatorListenerAdapter {
    public final VideoRepeatView view;

    public OverlayFadeListener(VideoRepeatView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (view.maskView != null) {
            view.maskView.animate().setListener(null);
        }
    }
}
