package e.l.a.c.w0;

import com.google.android.exoplayer2.ExoPlayer;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer 2.11's AnalyticsCollector ("a_2" under analytics in the renamed copy):
 * a = its listeners, l() = reset for a new media source. The player (set by s0) is ExoPlayer
 * 2.19.1; an EventLogger (m1.l) added to a is registered with it.
 */
public final class a_2 {
    public ExoPlayer player;
    public final CopyOnWriteArraySet<c> a = new CopyOnWriteArraySet<c>() {
        @Override
        public boolean add(c listener) {
            if (listener instanceof e.l.a.c.m1.l && player != null) {
                player.addAnalyticsListener(((e.l.a.c.m1.l) listener).exo);
            }
            return super.add(listener);
        }
    };

    public a_2(e.l.a.c.m1.f clock) {
    }

    /** resetForNewMediaSource: ExoPlayer 2.19.1's own collector does this. */
    public void l() {
    }
}
