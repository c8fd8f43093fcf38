package e.l.a.c;

/**
 * Stand-in for the listener invocation of ExoPlayer 2.11's ExoPlayerImpl that reports new
 * playback parameters ("k" in the renamed copy). a0_2.a(Object) runs it on each listener.
 */
public final class k {
    public final k0 a;

    public k(k0 parameters) {
        this.a = parameters;
    }

    public void invoke(m0.a_2 listener) {
        listener.a(a);
    }
}
