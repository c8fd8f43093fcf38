/*
 * Builds an ExoPlayer 2.19.1 ProgressiveMediaSource whose extractors factory is wrapped by
 * Recording, so each extractor's init records, through onExtractor and onSeekMap, the copy's
 * extractor inside an Adapter and every seek map emitted. Those two volatile fields answer
 * isSeekable and are copied into the period a(..) creates; only the period from the latest a(..)
 * call gets later updates, since each call replaces the field.
 */
package e.l.a.c.i1;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import e.l.a.c.l1.s_2;
import e.l.a.c.l1.x_2;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ExoPlayer 2.11's ProgressiveMediaSource ("b0_2" in the renamed copy): one file or
 * stream read by the extractors of the factory. Hands on to ExoPlayer 2.19.1's
 * ProgressiveMediaSource; the seek map and extractor in use are kept for isSeekable() and for the
 * period (a0_2).
 */
public class b0_2 extends l {
    public final Uri uri;
    public final e.l.a.c.l1.o.a_2 dataSourceFactory;
    public final e.l.a.c.d1.j extractorsFactory;
    public final x_2 loadErrorHandlingPolicy;
    public final String customCacheKey;
    public final int continueLoadingCheckIntervalBytes;
    public final Object tag;
    public volatile SeekMap seekMap;
    public volatile e.l.a.c.d1.g extractor;
    private a0_2 period;

    /**
     * drmSessionManager is ignored in this stub, unlike ExoPlayer 2.11's ProgressiveMediaSource,
     * which hands it to its periods; the 2.19.1 factory here keeps its own default DRM handling.
     */
    public b0_2(Uri uri, e.l.a.c.l1.o.a_2 dataSourceFactory, e.l.a.c.d1.j extractorsFactory,
                e.l.a.c.a1.n drmSessionManager, x_2 loadErrorHandlingPolicy, String customCacheKey,
                int continueLoadingCheckIntervalBytes, Object tag) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.customCacheKey = customCacheKey;
        this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
        this.tag = tag;
    }

    @Override
    protected MediaSource createMediaSource() {
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(
                reporting(dataSourceFactory), new Recording(extractorsFactory));
        if (loadErrorHandlingPolicy != null) {
            factory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);
        }
        factory.setContinueLoadingCheckIntervalBytes(continueLoadingCheckIntervalBytes);
        return factory.createMediaSource(new MediaItem.Builder().setUri(uri)
                .setCustomCacheKey(customCacheKey).setTag(tag).build());
    }

    @Override
    public u_2 a(w_2.a_2 id, s_2 allocator, long startPositionUs) {
        period = new a0_2(toMediaSource().createPeriod(id.exo, allocator.exo, startPositionUs));
        period.u = seekMap;
        period.o.b = extractor;
        return period;
    }

    /** 1 when the extractor's seek map allows seeking; else the copy's extractor state (2 while indexing). */
    @Override
    public int isSeekable() {
        if (seekMap != null && seekMap.isSeekable()) {
            return 1;
        }
        return extractor != null ? extractor.c() : 0;
    }

    private void onSeekMap(SeekMap map) {
        seekMap = map;
        if (period != null) {
            period.u = map;
        }
    }

    private void onExtractor(e.l.a.c.d1.g chosen) {
        extractor = chosen;
        if (period != null) {
            period.o.b = chosen;
        }
    }

    /** Wraps each extractor so that the seek map it outputs and the copy's extractor are recorded. */
    private final class Recording implements ExtractorsFactory {
        private final ExtractorsFactory factory;

        Recording(ExtractorsFactory factory) {
            this.factory = factory;
        }

        @Override
        public Extractor[] createExtractors() {
            return wrap(factory.createExtractors());
        }

        @Override
        public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
            return wrap(factory.createExtractors(uri, responseHeaders));
        }

        private Extractor[] wrap(Extractor[] extractors) {
            Extractor[] wrapped = new Extractor[extractors.length];
            for (int i = 0; i < extractors.length; i++) {
                Extractor inner = extractors[i];
                wrapped[i] = new Extractor() {
                    @Override
                    public boolean sniff(@NonNull ExtractorInput input) throws IOException {
                        return inner.sniff(input);
                    }

                    @Override
                    public void init(@NonNull ExtractorOutput output) {
                        if (inner instanceof e.l.a.c.d1.g.Adapter) {
                            onExtractor(((e.l.a.c.d1.g.Adapter) inner).extractor);
                        }
                        inner.init(new ExtractorOutput() {
                            @NonNull
                            @Override
                            public TrackOutput track(int id, int type) {
                                return output.track(id, type);
                            }

                            @Override
                            public void endTracks() {
                                output.endTracks();
                            }

                            @Override
                            public void seekMap(@NonNull SeekMap seekMap) {
                                onSeekMap(seekMap);
                                output.seekMap(seekMap);
                            }
                        });
                    }

                    @Override
                    public int read(@NonNull ExtractorInput input, @NonNull PositionHolder seekPosition) throws IOException {
                        return inner.read(input, seekPosition);
                    }

                    @Override
                    public void seek(long position, long timeUs) {
                        inner.seek(position, timeUs);
                    }

                    @Override
                    public void release() {
                        inner.release();
                    }
                };
            }
            return wrapped;
        }
    }
}
