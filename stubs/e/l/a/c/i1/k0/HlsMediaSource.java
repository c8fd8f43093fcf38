package e.l.a.c.i1.k0;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;

import e.l.a.c.i1.l;
import e.l.a.c.l1.x_2;

/**
 * Stand-in for ExoPlayer 2.11's HlsMediaSource as the renamed copy exposes it (the class kept its
 * name, its members did not). Factory fields: a = data source factory, g = load error policy,
 * d = playlist tracker factory, h = metadata type. Hands on to ExoPlayer 2.19.1's HlsMediaSource.
 */
public final class HlsMediaSource extends l {
    public final Uri uri;
    public final i dataSourceFactory;
    public final x_2 loadErrorHandlingPolicy;

    public HlsMediaSource(Uri uri, i dataSourceFactory, Object extractorFactory, Object sequenceableLoaderFactory,
                          Object drmSessionManager, x_2 loadErrorHandlingPolicy, Object playlistTracker,
                          boolean allowChunklessPreparation, int metadataType, boolean useSessionKeys,
                          Object tag, Object unused) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
    }

    @Override
    protected MediaSource createMediaSource() {
        com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory factory =
                new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(reporting(dataSourceFactory.dataSourceFactory));
        if (loadErrorHandlingPolicy != null) {
            factory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);
        }
        return factory.createMediaSource(MediaItem.fromUri(uri));
    }

    public static final class Factory {
        public final i a;
        public Object b;
        public Object c_3;
        public final PlaylistTrackerFactory d = new PlaylistTrackerFactory();
        public Object e_4;
        public Object f;
        public x_2 g;
        public int h = 1;

        public Factory(e.l.a.c.l1.o.a_2 dataSourceFactory) {
            this.a = new i(dataSourceFactory);
        }
    }

    /** HlsPlaylistTracker.Factory: ExoPlayer 2.19.1 makes its own tracker. */
    public static final class PlaylistTrackerFactory {
        public Object a(i dataSourceFactory, x_2 loadErrorHandlingPolicy, Object playlistParserFactory) {
            return null;
        }
    }
}
