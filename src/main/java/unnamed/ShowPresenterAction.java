package unnamed;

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
        // Variants other than 0 or 1 throw a NullPointerException.
        throw null;
      }
      case 1: {
        // An active presenter is cancelled before show() is called; both variants do exactly this.
        if (((ShowTrigger)this.target).this$0.getMPresenter().isActive()) {
          ((ShowTrigger)this.target).this$0.getMPresenter().cancel();
        }
        ((ShowTrigger)this.target).this$0.show();
        return Unit.INSTANCE;
      }
      // Case 0 falls through to the same body as case 1.
      case 0: 
    }
    if (((ShowTrigger)this.target).this$0.getMPresenter().isActive()) {
      ((ShowTrigger)this.target).this$0.getMPresenter().cancel();
    }
    ((ShowTrigger)this.target).this$0.show();
    return Unit.INSTANCE;
  }

  public ShowPresenterAction(int n, Object object) {
    // Arity 0 matches Function0.
    super(0);
    this.variant = n;
    this.target = object;
  }
}
