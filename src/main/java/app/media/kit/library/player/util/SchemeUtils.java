package app.media.kit.library.player.util;

/**
 * Which sources may be kept in the player's disk cache: network streams.
 */
public final class SchemeUtils {
    private SchemeUtils() {
    }

    public static boolean isCacheable(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
