package e.l.a.c.d1.avi;

import e.l.a.c.d1.TrackOutput;
import e.l.a.c.m1.ParsableByteArray;

/**
 * Writes audio data of an AVI file as samples of its audio track.
 */
public class AudioSampleReader extends ChunkReader {
    public AudioSampleReader(TrackOutput output) {
        super(output);
    }

    @Override
    public void consume(ParsableByteArray data, long timeUs) {
        writeSample(data, timeUs, 1);
    }
}
