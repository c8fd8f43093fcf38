package e.l.a.c.l1;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.11's DataSource ("o" in the modified, renamed copy): a(spec) opens, with
 * the copy's getScheme() and a(position). It is an ExoPlayer 2.19.1 DataSource, so ExoPlayer reads
 * through it directly.
 */
public interface o extends DataSource {
    /** open */
    long a(r_2 dataSpec) throws IOException;

    @Override
    default long open(DataSpec dataSpec) throws IOException {
        return a(new r_2(dataSpec));
    }

    /** The scheme this source reads. */
    default String getScheme() {
        return getUri() != null ? getUri().getScheme() : null;
    }

    /** DataSource.Factory; it is ExoPlayer 2.19.1's DataSource.Factory. */
    interface a_2 extends DataSource.Factory {
    }
}
