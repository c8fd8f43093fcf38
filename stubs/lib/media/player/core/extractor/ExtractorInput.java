package lib.media.player.core.extractor;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer's ExtractorInput under the readable names of the modified ExoPlayer copy
 * ("lib.media.player.core", not served): readFully and peekFully. Wraps ExoPlayer 2.19.1's
 * ExtractorInput; its IOExceptions pass through undeclared, as the app's readers were written
 * against the copy's.
 */
public final class ExtractorInput {
    public final com.google.android.exoplayer2.extractor.ExtractorInput exo;

    public ExtractorInput(com.google.android.exoplayer2.extractor.ExtractorInput input) {
        this.exo = input;
    }

    public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) {
        try {
            return exo.readFully(target, offset, length, allowEndOfInput);
        } catch (IOException e) {
            throw passThrough(e);
        }
    }

    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) {
        try {
            return exo.peekFully(target, offset, length, allowEndOfInput);
        } catch (IOException e) {
            throw passThrough(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T passThrough(Throwable error) throws T {
        throw (T) error;
    }
}
