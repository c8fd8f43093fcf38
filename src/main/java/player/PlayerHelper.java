package player;

import android.app.Activity;

import player.presenter.PlayerPresenter;

/** The player's questions to its presenter. */
public final class PlayerHelper {
    private PlayerHelper() {
    }

    /**
     * The player may play while its presenter lives and its page, when it has one, is not closing.
     */
    public static boolean checkState(PlayerPresenter presenter) {
        if (presenter.destroyed || presenter.context == null) {
            return false;
        }
        return !(presenter.context instanceof Activity) || !((Activity) presenter.context).isFinishing();
    }
}
