package e.l.a.c.d1;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.11's Extractor as the modified, renamed copy has it ("g" under extractor;
 * the app's own extractors implement it as d1.Extractor): a(input) sniffs, a(output) inits,
 * a(input, position) reads, and the copy's c() = index loading state (0 idle, 2 indexing) and
 * a() = start loading the index. Adapter runs one as an ExoPlayer 2.19.1 Extractor.
 */
public interface g {
    int RESULT_CONTINUE = 0;
    int RESULT_SEEK = 1;
    int RESULT_END_OF_INPUT = -1;

    boolean a(d input) throws IOException;

    void a(ExtractorOutput output);

    int a(d input, PositionHolder seekPosition) throws IOException;

    void seek(long position, long timeUs);

    void release();

    int c();

    void a();

    /** Runs a g as an ExoPlayer 2.19.1 Extractor on the input of the given source URI. */
    final class Adapter implements com.google.android.exoplayer2.extractor.Extractor {
        public final g extractor;
        private final android.net.Uri uri;
        private final PositionHolder position = new PositionHolder();

        public Adapter(g extractor, android.net.Uri uri) {
            this.extractor = extractor;
            this.uri = uri;
        }

        @Override
        public boolean sniff(@NonNull ExtractorInput input) throws IOException {
            return extractor.a(new d(input, uri));
        }

        @Override
        public void init(@NonNull com.google.android.exoplayer2.extractor.ExtractorOutput output) {
            extractor.a(new ExtractorOutput(output));
        }

        @Override
        public int read(@NonNull ExtractorInput input, @NonNull com.google.android.exoplayer2.extractor.PositionHolder seekPosition)
                throws IOException {
            d in = new d(input, uri);
            position.a = in.d;
            int result = extractor.a(in, position);
            if (result == RESULT_SEEK) {
                seekPosition.position = position.a;
            }
            return result;
        }

        @Override
        public void seek(long position, long timeUs) {
            extractor.seek(position, timeUs);
        }

        @Override
        public void release() {
            extractor.release();
        }
    }
}
