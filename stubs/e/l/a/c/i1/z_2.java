/*
 * Wraps its sources in one MergingMediaSource, passes the collector on to each, and reports
 * seekable only when all of them do.
 */
package e.l.a.c.i1;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;

/**
 * Stand-in for ExoPlayer 2.11's MergingMediaSource ("z_2" in the renamed copy): plays its sources
 * together. Hands on to ExoPlayer 2.19.1's MergingMediaSource.
 */
public final class z_2 extends l {
    public final w_2[] sources;

    public z_2(w_2... sources) {
        this.sources = sources;
    }

    @Override
    protected MediaSource createMediaSource() {
        MediaSource[] children = new MediaSource[sources.length];
        for (int i = 0; i < sources.length; i++) {
            children[i] = sources[i].toMediaSource();
        }
        return new MergingMediaSource(children);
    }

    @Override
    public void a(android.os.Handler handler, e.l.a.c.w0.a_2 analyticsCollector) {
        super.a(handler, analyticsCollector);
        for (w_2 source : sources) {
            source.a(handler, analyticsCollector);
        }
    }

    @Override
    public int isSeekable() {
        for (w_2 source : sources) {
            if (source.isSeekable() != 1) {
                return source.isSeekable();
            }
        }
        return 1;
    }
}
