/*
 * Handles the cancel and confirm buttons of a VideoRepeatView's record controls. Both variants
 * send a recorder_action analytics event tagged with the recorder type and from=not_start, then
 * close the view with exit. Confirm also reads the chosen format and hands the clip range to the
 * record start callback.
 */
package unnamed;

import android.view.View;
import android.widget.RadioGroup;

import com.player.ui.R;
import com.dorverel.transfer.feature.player.ui.controller.views.VideoRepeatView;

import app.analytics.AnalyticsEvent;
import app.util.AppHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class RecordConfirmClickListener implements View.OnClickListener {
  // selects which of the merged click handlers runs
  public final int variant;
  public final Object target;

  @Override
  public final void onClick(View view) {
    switch (this.variant) {
      default: {
        throw null;
      }
      // Confirm does nothing, not even logging, unless both clip bounds differ from -1 and the
      // presenter has a video (videoInfo).
      case 1: {
        // a clip range and a video are needed before recording can start
        if (((VideoRepeatView)this.target).clipStartMs == -1L || ((VideoRepeatView)this.target).clipEndMs == -1L || ((VideoRepeatView)this.target).presenter.videoInfo == null) return;
        AnalyticsEvent analyticsEvent = (AnalyticsEvent)AppHelper.getServiceConfig("recorder_action");
        analyticsEvent.put("act", "confirm");
        analyticsEvent.put("type", ((VideoRepeatView)this.target).getRecorderTypeStr());
        analyticsEvent.put("from", "not_start");
        analyticsEvent.send();
        ((VideoRepeatView)this.target).exit(1);
        // The radio group is read after exit(1), so the view's children must still be findable at
        // that point. If neither rbVideo nor rbGif is checked, or no callback is set, the view
        // closes without starting anything.
        RadioGroup radioGroup = (RadioGroup)((VideoRepeatView)this.target).findViewById(R.id.rg);
        int n = radioGroup.getCheckedRadioButtonId();
        if (n == R.id.rbVideo) {
          Function3<Integer, Long, Long, Unit> recordStartCallback = ((VideoRepeatView)this.target).getRecordStartCallback();
          if (recordStartCallback == null) return;
          // The first callback argument is the format, 0 for video and 1 for GIF. For example, GIF
          // with a clip from 1000 to 5000 ms calls invoke(1, 1000, 5000).
          recordStartCallback.invoke(0, ((VideoRepeatView)this.target).clipStartMs, ((VideoRepeatView)this.target).clipEndMs);
          return;
        }
        if (n != R.id.rbGif) return;
        Function3<Integer, Long, Long, Unit> recordStartCallback = ((VideoRepeatView)this.target).getRecordStartCallback();
        if (recordStartCallback == null) return;
        recordStartCallback.invoke(1, ((VideoRepeatView)this.target).clipStartMs, ((VideoRepeatView)this.target).clipEndMs);
        return;
      }
      case 0: 
    }
    // Cancel needs no clip range or video; it logs act=cancel and closes with exit(0).
    AnalyticsEvent analyticsEvent = (AnalyticsEvent)AppHelper.getServiceConfig("recorder_action");
    analyticsEvent.put("act", "cancel");
    analyticsEvent.put("type", ((VideoRepeatView)this.target).getRecorderTypeStr());
    analyticsEvent.put("from", "not_start");
    analyticsEvent.send();
    ((VideoRepeatView)this.target).exit(0);
  }

  public RecordConfirmClickListener(int n, Object object) {
    this.variant = n;
    this.target = object;
  }
}
