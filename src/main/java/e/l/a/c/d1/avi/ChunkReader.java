package e.l.a.c.d1.avi;

import e.l.a.c.ParserException;
import e.l.a.c.d1.TrackOutput;
import e.l.a.c.m1.ParsableByteArray;

/**
 * Hands the data chunks of one AVI stream to its track as samples.
 */
public abstract class ChunkReader {
    public final TrackOutput output;

    protected ChunkReader(TrackOutput output) {
        this.output = output;
    }

    /** Writes the bytes left in data as one sample at timeUs. */
    protected void writeSample(ParsableByteArray data, long timeUs, int flags) {
        int size = data.a();
        output.sampleData(data, size);
        output.sampleMetadata(timeUs, flags, size, 0);
    }

    public abstract void consume(ParsableByteArray data, long timeUs);

    /** A stream whose codec the extractor can't hand on. */
    public static class UnsupportedMimeException extends ParserException {
        public UnsupportedMimeException(String message) {
            super(message);
        }
    }
}
