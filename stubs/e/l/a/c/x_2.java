package e.l.a.c;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.11's ExoPlaybackException ("x_2" in the renamed copy): a = type
 * (0 source, 1 renderer, 2 unexpected, 4 out of memory), b = renderer index, f = cause. Built from
 * ExoPlayer 2.19.1's PlaybackException.
 */
public final class x_2 extends Exception {
    public final int a;
    public final int b;
    public final Throwable f;
    public final PlaybackException exo;

    public x_2(PlaybackException error) {
        super(error.getMessage(), error.getCause());
        this.exo = error;
        Throwable cause = error.getCause() != null ? error.getCause() : error;
        if (cause instanceof OutOfMemoryError) {
            a = 4;
        } else if (error instanceof ExoPlaybackException) {
            a = ((ExoPlaybackException) error).type;
        } else {
            a = cause instanceof IOException ? 0 : 2;
        }
        b = error instanceof ExoPlaybackException ? ((ExoPlaybackException) error).rendererIndex : -1;
        f = cause;
    }

    /** The source error; an HTTP status error is handed over as l1.w_2.d with its code. */
    public Throwable b() {
        if (f instanceof HttpDataSource.InvalidResponseCodeException) {
            return new e.l.a.c.l1.w_2.d((HttpDataSource.InvalidResponseCodeException) f);
        }
        return f;
    }

    /** The unexpected error. */
    public Throwable c() {
        return f;
    }

    /** The out-of-memory error. */
    public Throwable a() {
        return f;
    }

    public Throwable d() {
        return f;
    }
}
