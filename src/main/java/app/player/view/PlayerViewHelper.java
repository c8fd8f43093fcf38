/*
 * Provides a static hook that accepts player controls and a parent view, and leaves both
 * untouched.
 */
package app.player.view;

import android.view.View;

import com.dorverel.transfer.feature.player.view.PlayerContainer.PlayerControls;

public final class PlayerViewHelper {

    // Intentionally does nothing.
    public static void bindControls(PlayerControls controls, View parent) {
    }

}
