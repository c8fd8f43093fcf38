package app.media.kit.library.player.source.bridge;

/**
 * Where the player library's own log lines go (the player that is currently open).
 */
public interface PlayerBridge {
    void logInfo(String tag, String message);

    void logError(String tag, String message);

    void logDebug(String tag, String message);

    void logThrowable(String tag, Throwable t);

    void logWarn(String tag, String message);
}
