package app.media.exo;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

/**
 * Data sources that read through the player's disk cache, with the upstream factory behind it;
 * flags are CacheDataSource's (2 = on error, bypass the cache).
 */
public class CachedMediaSource implements e.l.a.c.l1.o.a_2 {
    private final CacheDataSource.Factory factory;

    public CachedMediaSource(e.l.a.c.l1.d0.c cache, e.l.a.c.l1.o.a_2 upstream, int flags) {
        factory = new CacheDataSource.Factory().setCache(cache.exo).setUpstreamDataSourceFactory(upstream)
                .setFlags(flags);
    }

    @Override
    public DataSource createDataSource() {
        return factory.createDataSource();
    }
}
