package app.media.kit.play.core.util;

/**
 * Scheme checks of the media source.
 */
public final class LazyUtils {
    private LazyUtils() {
    }

    /** Sources the player can read: local files and content, and HTTP(S) streams. */
    public static boolean isSupportedScheme(String scheme) {
        return scheme == null || "file".equals(scheme) || "content".equals(scheme) || "http".equals(scheme)
                || "https".equals(scheme);
    }
}
