package e.l.a.c;

/**
 * Stand-in for ExoPlayer 2.11's BasePlayer ("r_2" in the renamed copy); only its ListenerHolder
 * (a_2), which keeps one event listener in ExoPlayerImpl's listener list, is used.
 */
public abstract class r_2 {
    public static final class a_2 {
        public final m0.a_2 a;

        public a_2(m0.a_2 listener) {
            this.a = listener;
        }
    }
}
