package app.player.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Once the first frame's thumbnail has faded out it is hidden and made opaque again for the next video. */
public class ThumbnailFadeListener extends AnimatorListenerAdapter {
    public final VideoControllerView controller;

    public ThumbnailFadeListener(VideoControllerView controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        controller.thumbnailImage.setVisibility(View.GONE);
        controller.thumbnailImage.setAlpha(1.0F);
    }
}
