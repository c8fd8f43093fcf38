package e.l.a.c.m1;

import com.google.android.exoplayer2.util.Clock;

/**
 * Stand-in for ExoPlayer 2.11's Clock ("f" under util in the renamed copy); a = the default clock of
 * ExoPlayer 2.19.1.
 */
public final class f {
    public static final f a = new f(Clock.DEFAULT);

    public final Clock exo;

    private f(Clock clock) {
        this.exo = clock;
    }
}
