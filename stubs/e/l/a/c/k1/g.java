package e.l.a.c.k1;

import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Stand-in for ExoPlayer 2.11's TrackSelectionArray ("g" under trackselection in the renamed copy):
 * a = length, b = selections (null where a renderer has none). Built from ExoPlayer 2.19.1's.
 */
public final class g {
    public static final g EMPTY = new g(new TrackSelectionArray());

    public final int a;
    public final f[] b;

    public g(TrackSelectionArray selections) {
        this.a = selections.length;
        this.b = new f[a];
        for (int i = 0; i < a; i++) {
            TrackSelection selection = selections.get(i);
            b[i] = selection instanceof ExoTrackSelection ? new f((ExoTrackSelection) selection) : null;
        }
    }
}
