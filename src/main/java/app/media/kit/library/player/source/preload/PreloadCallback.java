package app.media.kit.library.player.source.preload;

/**
 * Asked whether a file's index may be preloaded before playing.
 */
public interface PreloadCallback {
    boolean isPreloadEnabled();
}
