package e.l.a.c.l1;

import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Stand-in for ExoPlayer 2.11's TransferListener ("c0_2" in the renamed copy), wrapping ExoPlayer
 * 2.19.1's.
 */
public final class c0_2 {
    public final TransferListener exo;

    public c0_2(TransferListener listener) {
        this.exo = listener;
    }
}
