package e.l.a.c.k1;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;

/**
 * Stand-in for ExoPlayer 2.11's AdaptiveTrackSelection ("a_2" under trackselection in the renamed
 * copy); d is its Factory, wrapping ExoPlayer 2.19.1's.
 */
public final class a_2 {
    public static final class d {
        public final AdaptiveTrackSelection.Factory exo = new AdaptiveTrackSelection.Factory();
    }
}
