package app.media.kit.library.player.source.preload;

/**
 * Whether index preloading is switched on for the app (it is off unless turned on).
 */
public final class PreloadConfig {
    public static volatile boolean enabled;

    private PreloadConfig() {
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
