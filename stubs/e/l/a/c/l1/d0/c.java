package e.l.a.c.l1.d0;

import com.google.android.exoplayer2.upstream.cache.Cache;

/**
 * Stand-in for ExoPlayer 2.11's Cache ("c" under upstream.cache in the renamed copy), wrapping
 * ExoPlayer 2.19.1's.
 */
public final class c {
    public final Cache exo;

    public c(Cache cache) {
        this.exo = cache;
    }
}
