package e.l.a.c;

/**
 * Stand-in for the listener invocation of ExoPlayer 2.11's ExoPlayerImpl that reports a new
 * repeat mode ("n" in the renamed copy). a0_2.a(Object) runs it on each listener.
 */
public final class n {
    public final int a;

    public n(int repeatMode) {
        this.a = repeatMode;
    }

    public void invoke(m0.a_2 listener) {
        listener.onRepeatModeChanged(a);
    }
}
