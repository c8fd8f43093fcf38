/*
 * Keeps one media disk cache per process: the first getInstance call builds it in the media folder
 * under the app's cache directory and evicts least recently used data beyond 256 MB (256 × 1024 ×
 * 1024 = 268,435,456 bytes); later calls return the same object.
 */
package app.media.exo;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * The player's disk cache of network media (the app's cache folder, at most 256 MB).
 */
public final class CacheManager {
    private static CacheManager instance;
    private final e.l.a.c.l1.d0.c cache;

    private CacheManager(Context context) {
        cache = new e.l.a.c.l1.d0.c(new SimpleCache(new File(context.getCacheDir(), "media"),
                new LeastRecentlyUsedCacheEvictor(256L * 1024 * 1024), new StandaloneDatabaseProvider(context)));
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the singleton holds no activity.
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public e.l.a.c.l1.d0.c getCache() {
        return cache;
    }
}
