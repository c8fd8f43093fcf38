package player;

import app.player.controller.VideoControllerView;

/** What a player wrapper shows: the controls over its video. */
public class PlayerViewHolder {
    public VideoControllerView controllerView;

    public PlayerViewHolder(VideoControllerView controllerView) {
        this.controllerView = controllerView;
    }
}
