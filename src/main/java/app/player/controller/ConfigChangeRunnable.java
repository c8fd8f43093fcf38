package app.player.controller;

import com.dorverel.transfer.feature.player.ui.controller.views.VideoRepeatView;

/** After a rotation, the repeat panel is laid out again for its mode (A-B repeat or recorder). */
public class ConfigChangeRunnable implements Runnable {
    public final VideoRepeatView view;

    public ConfigChangeRunnable(VideoRepeatView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setType(view.getType());
    }
}
