package e.l.a.c;

import com.google.android.exoplayer2.Timeline;

/**
 * Stand-in for ExoPlayer 2.11's Timeline ("u0" in the renamed copy), wrapping ExoPlayer 2.19.1's.
 */
public final class u0 {
    public final Timeline exo;

    public u0(Timeline timeline) {
        this.exo = timeline;
    }
}
