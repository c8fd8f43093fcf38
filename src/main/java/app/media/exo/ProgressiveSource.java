package app.media.exo;

import android.net.Uri;

/**
 * A single file or stream read by the player's extractors (CallbackHolder); config.owner is the
 * ExoMediaSource it belongs to.
 */
public class ProgressiveSource extends e.l.a.c.i1.b0_2 {
    public final Config config = new Config();

    public ProgressiveSource(Uri uri, e.l.a.c.l1.o.a_2 dataSourceFactory, CallbackHolder extractorsFactory,
                             LoadErrorPolicy loadErrorPolicy, String customCacheKey,
                             int continueLoadingCheckIntervalBytes, Object tag) {
        super(uri, dataSourceFactory, extractorsFactory, e.l.a.c.a1.n.a(), loadErrorPolicy, customCacheKey,
                continueLoadingCheckIntervalBytes, tag);
    }

    public static final class Config {
        public EncryptionAware owner;
    }
}
