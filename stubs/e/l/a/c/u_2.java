package e.l.a.c;

import com.google.android.exoplayer2.decoder.DecoderCounters;

/**
 * Stand-in for the decoder information of the modified ExoPlayer copy ("u_2"), read through
 * s0.e() and s0.a(boolean). Built from ExoPlayer 2.19.1's DecoderCounters: c counts the decoder
 * initialisations.
 */
public final class u_2 {
    public final int c;

    public u_2(DecoderCounters counters) {
        this.c = counters.decoderInitCount;
    }
}
