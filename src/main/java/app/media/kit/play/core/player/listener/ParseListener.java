package app.media.kit.play.core.player.listener;

/**
 * Told how the media's extractor fared (see ExtractorCallback).
 */
public interface ParseListener {
    default void onHitParseIndexModel(int errorCode, int extractorIndex) {
    }

    default void onFfmpegParseTime(long timeMs) {
    }

    default void onNoneAvailableExtractor() {
    }

    default void onFfmpegParseErrorCode(int errorCode, int extractorIndex) {
    }
}
