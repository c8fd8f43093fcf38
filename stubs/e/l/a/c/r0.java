package e.l.a.c;

import com.google.android.exoplayer2.SeekParameters;

/**
 * Stand-in for ExoPlayer 2.11's SeekParameters ("r0" in the renamed copy): c = EXACT,
 * d = CLOSEST_SYNC (seek to a key frame). Hands on to ExoPlayer 2.19.1's SeekParameters.
 */
public final class r0 {
    public static final r0 c = new r0(SeekParameters.EXACT);
    public static final r0 d = new r0(SeekParameters.CLOSEST_SYNC);

    public final SeekParameters exo;

    private r0(SeekParameters exo) {
        this.exo = exo;
    }
}
