package e.a.a.b.c.player;

import app.media.exo.ExoPlayerEngine;

/**
 * Builds the playback engine of a player type (state): 1004 and 1008 are the two ExoPlayer decoder
 * modes (1004 prefers the platform's decoders, 1008 the extension ones).
 */
public class PlayerFactory {
    public int state;

    public PlayerFactory(int state) {
        this.state = state;
    }

    public PlayerEngine create(PlayerRequest.SourceRequest request) {
        if (state != 1004 && state != 1008) {
            throw new IllegalStateException("No engine for player type " + state);
        }
        request.flags = state;
        return new ExoPlayerEngine(request);
    }

    /** What a back end built on a factory offers its host. */
    public interface PlayerControl {
        int getPlayerState();
    }
}
