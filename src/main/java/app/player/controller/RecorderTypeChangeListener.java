package app.player.controller;

import android.widget.RadioGroup;

import com.dorverel.transfer.feature.player.ui.controller.views.VideoRepeatView;

/** Video or GIF picked in the recorder: the range limits and the range are set up for it. */
public class RecorderTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final VideoRepeatView view;

    public RecorderTypeChangeListener(VideoRepeatView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        view.setType(1);
    }
}
