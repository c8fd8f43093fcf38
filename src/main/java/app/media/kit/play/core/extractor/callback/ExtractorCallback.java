package app.media.kit.play.core.extractor.callback;

/**
 * What an extractor reports while it looks for a way to read the media: b(code, extractor) an index
 * model was hit, a(ms) FFmpeg parse time, e() no extractor could read it, c(code, extractor) FFmpeg
 * parse error.
 */
public interface ExtractorCallback {
    void b(int errorCode, int extractorIndex);

    void a(long timeMs);

    void e();

    void c(int errorCode, int extractorIndex);
}
