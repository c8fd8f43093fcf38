package e.l.a.c.w0;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

/**
 * Stand-in for ExoPlayer 2.11's AnalyticsListener ("c" under analytics in the modified, renamed
 * copy), with the copy's own events: c(..) load started, a/b(.., source, spec, network) transfer
 * start/end, a(.., bytes) bytes transferred, a(String) decoder error, a(int, long) dropped frames,
 * a(long, long, long, long, int) decoder initialised, a(int) codec without output. s0 and the
 * sources call them from ExoPlayer 2.19.1's events where 2.19.1 has one.
 */
public interface c {
    default void c(a_2 eventTime, boolean isNetwork) {
    }

    default void a(a_2 eventTime, e.l.a.c.l1.o dataSource, e.l.a.c.l1.r_2 dataSpec, boolean isNetwork) {
    }

    default void b(a_2 eventTime, e.l.a.c.l1.o dataSource, e.l.a.c.l1.r_2 dataSpec, boolean isNetwork) {
    }

    default void a(a_2 eventTime, e.l.a.c.l1.o dataSource, e.l.a.c.l1.r_2 dataSpec, boolean isNetwork, int bytes) {
    }

    default void a(long elapsedMs, long bytesTransferred, long bitrateEstimate, long bytesTransferred2, int elapsedMs2) {
    }

    default void a(String decoderError) {
    }

    default void a(int droppedFrames, long elapsedMs) {
    }

    default void a(int what) {
    }

    /** EventTime, wrapping ExoPlayer 2.19.1's (null for transfer events). */
    final class a_2 {
        public final AnalyticsListener.EventTime exo;

        public a_2(AnalyticsListener.EventTime eventTime) {
            this.exo = eventTime;
        }
    }
}
