/*
 * Handles clicks in the video repeat view by variant. Variants 1 and 2 close it with exit codes 0
 * and 2, while variant 0 toggles the overlay.
 */
package unnamed;

import android.view.View;

import com.dorverel.transfer.feature.player.ui.controller.views.VideoRepeatView;

public final class RepeatViewClickListener implements View.OnClickListener {
  // selects which of the merged click handlers runs
  public final int variant;
  public final Object target;

  @Override
  public final void onClick(View view) {
    switch (this.variant) {
      default:
        throw null;
      case 2: {
        ((VideoRepeatView)this.target).exit(2);
        return;
      }
      case 1: {
        ((VideoRepeatView)this.target).exit(0);
        return;
      }
      case 0: 
    }
    View view2 = ((VideoRepeatView)this.target).maskView;
    // Only an alpha of exactly 1.0 counts as shown. A null mask or any other value, such as 0.5,
    // leads to showOverlay.
    if (view2 != null && view2.getAlpha() == 1.0f) {
      ((VideoRepeatView)this.target).hideOverlay();
      return;
    }
    ((VideoRepeatView)this.target).showOverlay();
  }

  public RepeatViewClickListener(int n, Object object) {
    this.variant = n;
    this.target = object;
  }
}
