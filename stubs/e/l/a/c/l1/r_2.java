package e.l.a.c.l1;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;

/**
 * Stand-in for ExoPlayer 2.11's DataSpec ("r_2" in the renamed copy): a = uri, f = position.
 * Wraps ExoPlayer 2.19.1's DataSpec.
 */
public final class r_2 {
    public final DataSpec exo;
    public final Uri a;
    public final long f;

    public r_2(DataSpec spec) {
        this.exo = spec;
        this.a = spec.uri;
        this.f = spec.position;
    }
}
