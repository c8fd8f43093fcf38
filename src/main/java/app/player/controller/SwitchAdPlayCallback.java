package app.player.controller;

import kotlin.jvm.functions.Function0;

/** May the ad overlay show in the next-video view: only while that view is on screen. */
public class SwitchAdPlayCallback implements Function0<Boolean> {
    public final VideoControllerView controller;

    public SwitchAdPlayCallback(VideoControllerView controller) {
        this.controller = controller;
    }

    @Override
    public Boolean invoke() {
        return controller.isSwitchViewShown();
    }
}
