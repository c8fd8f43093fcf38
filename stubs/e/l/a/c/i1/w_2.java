package e.l.a.c.i1;

import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import e.l.a.c.l1.o;
import e.l.a.c.l1.r_2;

import java.util.function.Consumer;

/**
 * Stand-in for ExoPlayer 2.11's MediaSource ("w_2" in the modified, renamed copy), with the copy's
 * isSeekable(). Each source hands on to an ExoPlayer 2.19.1 MediaSource (toMediaSource());
 * a(handler, collector) keeps the analytics collector that its data transfers are reported to.
 */
public abstract class w_2 {
    public e.l.a.c.w0.a_2 collector;
    public Handler eventHandler;
    private MediaSource exo;

    protected abstract MediaSource createMediaSource();

    public final MediaSource toMediaSource() {
        if (exo == null) {
            exo = createMediaSource();
        }
        return exo;
    }

    /** addEventListener */
    public void a(Handler handler, e.l.a.c.w0.a_2 analyticsCollector) {
        eventHandler = handler;
        collector = analyticsCollector;
    }

    /**
     * The factory's data sources report their transfers to the collector's listeners, on the
     * handler given to a(handler, collector).
     */
    protected DataSource.Factory reporting(DataSource.Factory factory) {
        TransferListener reporter = new TransferListener() {
            @Override
            public void onTransferInitializing(DataSource source, DataSpec spec, boolean isNetwork) {
            }

            @Override
            public void onTransferStart(DataSource source, DataSpec spec, boolean isNetwork) {
                report(listener -> listener.a(new e.l.a.c.w0.c.a_2(null), stub(source), new r_2(spec), isNetwork));
            }

            @Override
            public void onBytesTransferred(DataSource source, DataSpec spec, boolean isNetwork, int bytes) {
                report(listener -> listener.a(new e.l.a.c.w0.c.a_2(null), stub(source), new r_2(spec), isNetwork, bytes));
            }

            @Override
            public void onTransferEnd(DataSource source, DataSpec spec, boolean isNetwork) {
                report(listener -> listener.b(new e.l.a.c.w0.c.a_2(null), stub(source), new r_2(spec), isNetwork));
            }
        };
        return () -> {
            DataSource source = factory.createDataSource();
            source.addTransferListener(reporter);
            return source;
        };
    }

    private static o stub(DataSource source) {
        return source instanceof o ? (o) source : null;
    }

    private void report(Consumer<e.l.a.c.w0.c> event) {
        Handler handler = eventHandler;
        e.l.a.c.w0.a_2 target = collector;
        if (handler != null && target != null) {
            handler.post(() -> {
                for (e.l.a.c.w0.c listener : target.a) {
                    event.accept(listener);
                }
            });
        }
    }

    /** removeEventListener */
    public void a(e.l.a.c.w0.a_2 analyticsCollector) {
        if (collector == analyticsCollector) {
            collector = null;
        }
    }

    /** 1 when the media can be seeked, 0 when not (or not known yet). */
    public int isSeekable() {
        return 0;
    }

    /** MediaPeriodId */
    public static final class a_2 {
        public final MediaSource.MediaPeriodId exo;

        public a_2(MediaSource.MediaPeriodId id) {
            this.exo = id;
        }
    }
}
