package e.l.a.c.d1;

/**
 * Stand-in for ExoPlayer 2.11's SeekPoint in the renamed copy: a = time in microseconds,
 * b = byte position.
 */
public final class SeekPoint {
    public final long a;
    public final long b;

    public SeekPoint(long timeUs, long position) {
        this.a = timeUs;
        this.b = position;
    }

    com.google.android.exoplayer2.extractor.SeekPoint toExo() {
        return new com.google.android.exoplayer2.extractor.SeekPoint(a, b);
    }
}
