package e.l.a.c.i1;

import e.l.a.c.Format;

/**
 * Stand-in for ExoPlayer 2.11's TrackGroup as the renamed copy exposes it (the class kept its name,
 * its fields did not): a = length, b = formats. Wraps ExoPlayer 2.19.1's TrackGroup.
 */
public final class TrackGroup {
    public final com.google.android.exoplayer2.source.TrackGroup exo;
    public final int a;
    public final Format[] b;

    public TrackGroup(com.google.android.exoplayer2.source.TrackGroup group) {
        this.exo = group;
        this.a = group.length;
        this.b = new Format[group.length];
        for (int i = 0; i < group.length; i++) {
            b[i] = new Format(group.getFormat(i));
        }
    }
}
