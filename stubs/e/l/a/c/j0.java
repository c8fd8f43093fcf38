package e.l.a.c;

import e.l.a.c.i1.TrackGroupArray;

/**
 * Stand-in for ExoPlayer 2.11's PlaybackInfo ("j0" in the renamed copy) as far as the app reads
 * it: h = current track groups, i = track selector result. s0 refreshes it on each track change of
 * ExoPlayer 2.19.1.
 */
public final class j0 {
    public final TrackGroupArray h;
    public final Result i;

    public j0(TrackGroupArray trackGroups, e.l.a.c.k1.g selections) {
        this.h = trackGroups;
        this.i = new Result(selections);
    }

    /** TrackSelectorResult: c = selections. */
    public static final class Result {
        public final e.l.a.c.k1.g c;

        public Result(e.l.a.c.k1.g selections) {
            this.c = selections;
        }
    }
}
