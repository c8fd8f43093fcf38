/*
 * Observes a Boolean LiveData value and, depending on the variant, starts or stops the polling of
 * a PollingController. Both variants ignore null and false values.
 */
package unnamed;

import androidx.lifecycle.Observer;

import app.concurrent.CoroutineLauncher;
import app.polling.PollingController;
import app.polling.PollingTask;
import p.a.d1;

public final class PlaybackFlagObserver<T> implements Observer {
  // selects which of the merged observer bodies runs
  public final int variant;
  public final Object target;

  @Override
  public final void onChanged(Object object) {
    switch (this.variant) {
      default:
        throw null;
      case 1: {
        // start polling once the flag turns true
        Boolean bl2 = (Boolean) object;
        if (bl2 == null || !bl2) break;
        PollingController controller = (PollingController) this.target;
        // The polling flag guards against a second job, so a true that arrives while already
        // polling is ignored. Otherwise the flag is set before refresh runs, and the launched
        // PollingTask job is stored on the controller.
        if (controller.polling) break;
        controller.polling = true;
        controller.refresh();
        controller.job = CoroutineLauncher.launch(d1.a, null, null, new PollingTask(controller, null), 3, null);
        break;
      }
      case 0: {
        // stop polling once the flag turns true
        Boolean bl5 = (Boolean) object;
        if (bl5 == null || !bl5) break;
        PollingController controller = (PollingController) this.target;
        controller.polling = false;
        controller.refresh();
      }
    }
  }

  public PlaybackFlagObserver(int n, Object object) {
    this.variant = n;
    this.target = object;
  }
}
