package e.l.a.c;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * Stand-in for ExoPlayer 2.11's Renderer ("p0" in the renamed copy): the renderer at one index of
 * an ExoPlayer 2.19.1 player.
 */
public final class p0 {
    public final ExoPlayer player;
    public final int index;

    public p0(ExoPlayer player, int index) {
        this.player = player;
        this.index = index;
    }

    public int getTrackType() {
        return player.getRendererType(index);
    }
}
