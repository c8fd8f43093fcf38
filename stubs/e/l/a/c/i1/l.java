package e.l.a.c.i1;

import e.l.a.c.l1.c0_2;
import e.l.a.c.l1.s_2;

/**
 * Stand-in for ExoPlayer 2.11's BaseMediaSource ("l" in the renamed copy): prepare, create and
 * release periods, handed on to the ExoPlayer 2.19.1 source.
 */
public abstract class l extends w_2 {
    /** prepareSourceInternal */
    public void a(c0_2 transferListener) {
    }

    /** createPeriod */
    public u_2 a(w_2.a_2 id, s_2 allocator, long startPositionUs) {
        return new u_2(toMediaSource().createPeriod(id.exo, allocator.exo, startPositionUs));
    }

    /** releasePeriod */
    public void a(u_2 period) {
        toMediaSource().releasePeriod(period.exo);
    }
}
