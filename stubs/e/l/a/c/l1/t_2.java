package e.l.a.c.l1;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * Stand-in for ExoPlayer 2.11's DefaultBandwidthMeter ("t_2" in the renamed copy): a(context) gives
 * the shared meter, a(collector) removes an event listener. Hands on to ExoPlayer 2.19.1's
 * DefaultBandwidthMeter.
 */
public final class t_2 {
    public final DefaultBandwidthMeter exo;

    private t_2(DefaultBandwidthMeter meter) {
        this.exo = meter;
    }

    public static t_2 a(Context context) {
        return new t_2(DefaultBandwidthMeter.getSingletonInstance(context));
    }

    /** removeEventListener: the collector is not registered with ExoPlayer 2.19.1's meter. */
    public void a(e.l.a.c.w0.a_2 analyticsCollector) {
    }
}
