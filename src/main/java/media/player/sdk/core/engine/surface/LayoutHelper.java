package media.player.sdk.core.engine.surface;

import android.view.View;
import android.view.ViewParent;

/**
 * Lays a surface view out for a video: its container learns the video size, the view takes the
 * video's rotation.
 */
public final class LayoutHelper {
    private LayoutHelper() {
    }

    public static void applyLayout(View view, int videoWidth, int videoHeight, int degree) {
        ViewParent parent = view.getParent();
        if (parent instanceof PlayerImpl) {
            ((PlayerImpl) parent).videoWidth = videoWidth;
            ((PlayerImpl) parent).videoHeight = videoHeight;
        }
        view.setRotation(degree);
        view.requestLayout();
    }
}
