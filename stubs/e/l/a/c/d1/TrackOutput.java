package e.l.a.c.d1;

import e.l.a.c.Format;
import e.l.a.c.m1.ParsableByteArray;

/**
 * Stand-in for ExoPlayer 2.11's TrackOutput in the renamed copy: a(format) declares the format;
 * sampleData/sampleMetadata write samples. Wraps ExoPlayer 2.19.1's TrackOutput.
 */
public final class TrackOutput {
    public final com.google.android.exoplayer2.extractor.TrackOutput exo;

    public TrackOutput(com.google.android.exoplayer2.extractor.TrackOutput output) {
        this.exo = output;
    }

    public void a(Format format) {
        exo.format(format.exo);
    }

    /** Writes length bytes from data's position on, and moves the position past them. */
    public void sampleData(ParsableByteArray data, int length) {
        com.google.android.exoplayer2.util.ParsableByteArray bytes =
                new com.google.android.exoplayer2.util.ParsableByteArray(data.a, data.c);
        bytes.setPosition(data.b);
        exo.sampleData(bytes, length);
        data.b += length;
    }

    public void sampleMetadata(long timeUs, int flags, int size, int offset) {
        exo.sampleMetadata(timeUs, flags, size, offset, null);
    }
}
