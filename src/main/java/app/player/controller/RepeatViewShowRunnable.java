package app.player.controller;

import com.dorverel.transfer.feature.player.ui.controller.views.VideoRepeatView;

/** Once the repeat view is laid out, its clip range is set up and the view shown. */
public class RepeatViewShowRunnable implements Runnable {
    public final VideoRepeatView view;

    public RepeatViewShowRunnable(VideoRepeatView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.initClipState();
    }
}
