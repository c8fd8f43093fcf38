/*
 * Deprecated adapter that builds one b0_2 from the uri, data source factory, extractors factory
 * and other settings, prepares it as its only child and forwards its timelines. It keeps the last
 * period it created so that isSeekable can inspect it.
 */
package app.media.exo;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;

import e.l.a.c.a1.n;
import e.l.a.c.d1.j;
import e.l.a.c.i1.a0_2;
import e.l.a.c.i1.b0_2;
import e.l.a.c.i1.u_2;
import e.l.a.c.i1.w_2;
import e.l.a.c.l1.c0_2;
import e.l.a.c.l1.s_2;
import e.l.a.c.l1.x_2;
import e.l.a.c.u0;

@Deprecated
public final class LegacyMediaSource extends e.l.a.c.i1.o {
    public final b0_2 wrappedSource;

    public u_2 mediaPeriod;

    public LegacyMediaSource(Uri uri, e.l.a.c.l1.o.a_2 dataSourceFactory,
                             j extractorsFactory, x_2 loadErrorHandlingPolicy, @Nullable String customCacheKey, int continueLoadingCheckIntervalBytes, @Nullable Object tag) {
        wrappedSource = new b0_2(uri, dataSourceFactory, extractorsFactory, n.a(), loadErrorHandlingPolicy, customCacheKey, continueLoadingCheckIntervalBytes, tag);
    }

    @Override
    public void a(@Nullable c0_2 mediaTransferListener) {
        this.h = mediaTransferListener;
        // Handler() binds to the looper of the thread running this method, so that thread needs
        // one.
        g = new Handler();
        a(null, wrappedSource);
    }

    @Override
    public void b(@Nullable Object id, w_2 mediaSource, u0 timeline) {
        a(timeline);
    }

    @Override
    public u_2 a(w_2.a_2 mediaPeriod, s_2 allocator, long startPositionUs) {
        // Only the most recent period is kept; releasing one through a(u_2) does not clear it.
        return this.mediaPeriod = wrappedSource.a(mediaPeriod, allocator, startPositionUs);
    }

    @Override
    public void a(u_2 mediaPeriod) {
        wrappedSource.a(mediaPeriod);
    }

    /**
     * Returns 1 when the period's u reports seekable, otherwise the value of o.b.c() when o.b
     * exists, otherwise 0; periods that are not a0_2, or have a null u, also give 0.
     */
    @Override
    public int isSeekable() {
        if (mediaPeriod != null && mediaPeriod instanceof a0_2) {
            a0_2 extractorPeriod = (a0_2) mediaPeriod;
            int result = extractorPeriod.u != null ? (extractorPeriod.u.isSeekable() ? 1 : (((extractorPeriod.o == null || extractorPeriod.o.b == null) ? null : extractorPeriod.o.b) != null ? (((extractorPeriod.o == null || extractorPeriod.o.b == null) ? null : extractorPeriod.o.b)).c() : 0)) : 0;
            return result;
        }
        return 0;
    }

}
