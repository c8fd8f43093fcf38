package e.l.a.c.a1;

/**
 * Stand-in for ExoPlayer 2.11's DrmSessionManager ("n" under drm in the renamed copy); a() gives the
 * one without DRM, which is what ExoPlayer 2.19.1's progressive sources use by default.
 */
public final class n {
    private static final n NONE = new n();

    public static n a() {
        return NONE;
    }
}
