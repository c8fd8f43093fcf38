package e.l.a.c.d1;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

/**
 * Stand-in for the extractor input of the modified, renamed ExoPlayer copy ("d", a
 * DefaultExtractorInput whose fields the app reads): c = length, d = position, f = peek offset
 * (0 resets peeking), b() = source URI; b(len, ..) skips, a(buf, ..) peeks, b(buf, ..) reads;
 * the copy's a(position) moves ahead to an absolute position and c() resets the peek buffer.
 * Wraps ExoPlayer 2.19.1's ExtractorInput; its IOExceptions pass through undeclared, as the app's
 * extractors were written against the copy's.
 */
public final class d {
    public final long c;
    public long d;
    public int f;
    private final ExtractorInput exo;
    private final Uri uri;

    public d(ExtractorInput input, Uri uri) {
        this.exo = input;
        this.uri = uri;
        this.c = input.getLength();
        sync();
    }

    private void sync() {
        d = exo.getPosition();
        f = (int) (exo.getPeekPosition() - exo.getPosition());
    }

    private void before() {
        if (f == 0 && exo.getPeekPosition() != exo.getPosition()) {
            exo.resetPeekPosition();
        }
    }

    public Uri b() {
        return uri;
    }

    public boolean b(int length, boolean allowEndOfInput) {
        before();
        try {
            return exo.skipFully(length, allowEndOfInput);
        } catch (IOException e) {
            throw passThrough(e);
        } finally {
            sync();
        }
    }

    public boolean a(byte[] target, int offset, int length, boolean allowEndOfInput) {
        before();
        try {
            return exo.peekFully(target, offset, length, allowEndOfInput);
        } catch (IOException e) {
            throw passThrough(e);
        } finally {
            sync();
        }
    }

    public boolean b(byte[] target, int offset, int length, boolean allowEndOfInput) {
        before();
        try {
            return exo.readFully(target, offset, length, allowEndOfInput);
        } catch (IOException e) {
            throw passThrough(e);
        } finally {
            sync();
        }
    }

    /** Moves ahead to an absolute position; the input only reads forward. */
    public void a(long position) {
        exo.resetPeekPosition();
        long skip = position - exo.getPosition();
        if (skip < 0) {
            throw passThrough(new IOException("can't move back to " + position));
        }
        while (skip > 0) {
            int step = (int) Math.min(skip, Integer.MAX_VALUE);
            b(step, false);
            skip -= step;
        }
    }

    public void c() {
        exo.resetPeekPosition();
        sync();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T passThrough(Throwable error) throws T {
        throw (T) error;
    }
}
