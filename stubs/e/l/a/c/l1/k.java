package e.l.a.c.l1;

import com.google.android.exoplayer2.upstream.BaseDataSource;

/**
 * Stand-in for ExoPlayer 2.11's BaseDataSource ("k" in the renamed copy): b(spec) = transfer
 * initializing, c(spec) = transfer started, a(int) = bytes transferred, a() = transfer ended, and
 * the copy's a(position). Extends ExoPlayer 2.19.1's BaseDataSource, which informs the listeners.
 */
public abstract class k extends BaseDataSource implements o {
    protected k(boolean isNetwork) {
        super(isNetwork);
    }

    public void b(r_2 dataSpec) {
        transferInitializing(dataSpec.exo);
    }

    public void c(r_2 dataSpec) {
        transferStarted(dataSpec.exo);
    }

    public void a(int bytes) {
        bytesTransferred(bytes);
    }

    public void a() {
        transferEnded();
    }

    /** The copy's call to move the source to an absolute position. */
    public void a(long position) {
    }
}
