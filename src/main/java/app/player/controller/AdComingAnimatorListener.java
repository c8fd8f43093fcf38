/*
 * Starts the ad prompt's countdown when its slide-in animation ends. adType is kept alongside the
 * view.
 */
package app.player.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.dorverel.transfer.feature.player.ui.controller.views.AdComingView;

/** The ad prompt has slid in: its countdown starts. */
public class AdComingAnimatorListener extends AnimatorListenerAdapter {
    public final AdComingView comingView;
    public final int adType;

    public AdComingAnimatorListener(AdComingView comingView, int adType) {
        this.comingView = comingView;
        this.adType = adType;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // onAnimationEnd also runs after the animation is cancelled, so the countdown starts in
        // that case too.
        comingView.startCountDown();
    }
}
