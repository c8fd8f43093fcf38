package player.controller.view;

import android.view.View;

import player.presenter.PlayerPresenter;

/** A player's control panel: the presenter of its session and the root of its views. */
public abstract class ControllerPanel {
    public PlayerPresenter presenter;
    public View rootView;
}
