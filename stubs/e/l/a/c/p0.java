package e.l.a.c;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * Stand-in for ExoPlayer 2.11's Renderer ("p0" in the renamed copy): the renderer at one index of
 * an ExoPlayer 2.19.1 player.
 */
public final class p0 {
    public final ExoPlayer player;
    public final int index;
    /** Read once on the player's thread: a renderer keeps its type, and 2.11 let any thread ask for it. */
    private final int trackType;

    public p0(ExoPlayer player, int index) {
        this.player = player;
        this.index = index;
        this.trackType = player.getRendererType(index);
    }

    public int getTrackType() {
        return trackType;
    }
}
