package app.player.controller;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The next-video view's ad was tapped: playback pauses while the ad is open. */
public class SwitchAdDismissCallback implements Function1<Boolean, Unit> {
    public final VideoControllerView controller;

    public SwitchAdDismissCallback(VideoControllerView controller) {
        this.controller = controller;
    }

    @Override
    public Unit invoke(Boolean clicked) {
        if (clicked) {
            controller.presenter.pause();
        }
        return Unit.INSTANCE;
    }
}
