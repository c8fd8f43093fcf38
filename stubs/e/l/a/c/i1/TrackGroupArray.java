package e.l.a.c.i1;

/**
 * Stand-in for ExoPlayer 2.11's TrackGroupArray as the renamed copy exposes it: a = length,
 * b = groups. Wraps ExoPlayer 2.19.1's TrackGroupArray.
 */
public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY =
            new TrackGroupArray(com.google.android.exoplayer2.source.TrackGroupArray.EMPTY);

    public final com.google.android.exoplayer2.source.TrackGroupArray exo;
    public final int a;
    public final TrackGroup[] b;

    public TrackGroupArray(com.google.android.exoplayer2.source.TrackGroupArray groups) {
        this.exo = groups;
        this.a = groups.length;
        this.b = new TrackGroup[groups.length];
        for (int i = 0; i < groups.length; i++) {
            b[i] = new TrackGroup(groups.get(i));
        }
    }
}
