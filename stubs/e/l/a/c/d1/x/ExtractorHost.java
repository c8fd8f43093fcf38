package e.l.a.c.d1.x;

/**
 * The host side of the app's own extractors in the modified ExoPlayer copy ("extractor.host"; the
 * EBML reader knows it under readable names): where the index comes from and where its state is
 * reported. Every player host (g) is one; these are the answers of a host that has no index
 * service: the extractor reads the file's own index (mode 1), nothing is downloaded or loaded by
 * the index reader, and reports are dropped.
 */
public interface ExtractorHost {
    /** 0 loads the index in the background after the first frames; 1 reads the file's own index. */
    default int getIndexMode() {
        return 1;
    }

    default boolean isIndexDownloadEnabled() {
        return false;
    }

    /** state: 1 from cache, 2 parsed from the file, 3 loaded by the index reader; kind 2 = video. */
    default void reportIndexState(int state, int kind) {
    }

    default void setIndexCostTime(long costTimeMs) {
    }

    default Object getReaderContext() {
        return null;
    }

    default Object getReaderOptions() {
        return null;
    }

    default Object getReaderCallback() {
        return null;
    }

    /** Whether the index reader may load the index (the EBML reader's name for the same switch). */
    default boolean isIndexEnabled() {
        return isIndexDownloadEnabled();
    }

    default boolean isReleased() {
        return false;
    }

    /** 1 while an index is being loaded elsewhere. */
    default int getLoadState() {
        return 0;
    }

    default void onIndexError(int errorCode, int kind) {
    }

    default void onIndexState(int state, int kind) {
        reportIndexState(state, kind);
    }
}
