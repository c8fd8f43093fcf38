package e.l.a.c.i1.k0;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for the HLS data source factory of ExoPlayer 2.11 ("i" under source.hls in the renamed
 * copy): the factory HLS playlists and segments are read with.
 */
public final class i {
    public final DataSource.Factory dataSourceFactory;

    public i(DataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }
}
