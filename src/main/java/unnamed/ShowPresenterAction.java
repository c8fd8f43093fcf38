/*
 * Zero-argument Kotlin lambda that shows a SubtitleOnlineDialog again, first calling onPrepared on
 * its presenter when the presenter reports ready. Variants 0 and 1 run the same steps and both
 * return Unit.
 */
package unnamed;

import com.dorverel.transfer.feature.player.ui.subtitle.ui.SubtitleOnlineDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShowPresenterAction
extends Lambda<Object>
implements Function0<Object> {
  // selects which of the merged actions runs
  public final int variant;
  public final Object target;

  @Override
  public final Object invoke() {
    switch (this.variant) {
      default: {
        throw null;
      }
      case 1: {
        // A playing video is paused before the dialog shows again; both variants do exactly this.
        if (((SubtitleOnlineDialog) this.target).getMPresenter().isReady()) {
          ((SubtitleOnlineDialog) this.target).getMPresenter().onPrepared();
        }
        ((SubtitleOnlineDialog) this.target).show();
        return Unit.INSTANCE;
      }
      case 0: 
    }
    if (((SubtitleOnlineDialog) this.target).getMPresenter().isReady()) {
      ((SubtitleOnlineDialog) this.target).getMPresenter().onPrepared();
    }
    ((SubtitleOnlineDialog) this.target).show();
    return Unit.INSTANCE;
  }

  public ShowPresenterAction(int n, Object object) {
    // The 0 passed to Lambda is the function's arity, matching Function0. The target must be a
    // SubtitleOnlineDialog, or invoke fails on the cast.
    super(0);
    this.variant = n;
    this.target = object;
  }
}
