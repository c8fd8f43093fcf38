package e.l.a.c.i1;

import com.google.android.exoplayer2.source.MediaPeriod;

/**
 * Stand-in for ExoPlayer 2.11's MediaPeriod ("u_2" in the renamed copy), wrapping ExoPlayer
 * 2.19.1's.
 */
public class u_2 {
    public final MediaPeriod exo;

    public u_2(MediaPeriod period) {
        this.exo = period;
    }
}
