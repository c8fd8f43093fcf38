package e.l.a.c.m1;

import com.google.android.exoplayer2.util.EventLogger;

import e.l.a.c.k1.DefaultTrackSelector;

/**
 * Stand-in for ExoPlayer 2.11's EventLogger ("l" under util in the renamed copy); logs the
 * player's events through ExoPlayer 2.19.1's EventLogger.
 */
public final class l implements e.l.a.c.w0.c {
    public final EventLogger exo = new EventLogger();

    public l(DefaultTrackSelector trackSelector, Object bridge) {
    }
}
