package e.l.a.c.d1.avi;

import e.l.a.c.d1.d;
import e.l.a.c.d1.m;
import e.l.a.c.m1.ParsableByteArray;

/**
 * The MPEG audio stream of an AVI file (MP3 in "auds", codec tag 0x55), whose chunks need not hold
 * whole frames: the extractor probes the first chunks (probeCount, fullFrameCount, fullFrameMode),
 * re-syncs on frame headers after a seek (needSync, lastSyncHeader), and readChunk cuts chunks into
 * frames, keeping a part frame for the next chunk (pendingSize bytes) and timing the frames from
 * sampleTimeUs on.
 */
public class AudioTrackState {
    public int probeCount;
    public int fullFrameCount;
    public boolean fullFrameMode;
    public boolean needSync = true;
    public int blockSize;
    public int lastSyncHeader;
    public int pendingSize;
    public long sampleTimeUs;
    public boolean largeChunkGaps;
    public final ParsableByteArray scratch = new ParsableByteArray(16);
    public ParsableByteArray sampleBuffer;
    public final m header = new m();
    private ParsableByteArray frames = new ParsableByteArray(0);

    /** MPEG layer 3 audio comes in frames the chunks don't follow. */
    public static boolean needsFrameSync(short codecTag) {
        return codecTag == 0x55;
    }

    /** Reads a chunk and writes the whole frames in it (with what was left of the last one). */
    public void readChunk(d input, int chunkSize, AudioSampleReader reader, long chunkTimeUs) {
        byte[] data = new byte[pendingSize + chunkSize];
        System.arraycopy(frames.a, frames.b, data, 0, pendingSize);
        input.b(data, pendingSize, chunkSize, false);
        frames.a = data;
        frames.b = 0;
        frames.c = data.length;
        while (frames.a() >= 4) {
            int headerData = (data[frames.b] & 0xFF) << 24 | (data[frames.b + 1] & 0xFF) << 16
                    | (data[frames.b + 2] & 0xFF) << 8 | (data[frames.b + 3] & 0xFF);
            if (!m.a(headerData, header)) {
                frames.b++;
                continue;
            }
            int frameSize = header.exo.frameSize;
            if (frames.a() < frameSize) {
                break;
            }
            lastSyncHeader = headerData;
            int end = frames.b + frameSize;
            frames.c = end;
            reader.consume(frames, sampleTimeUs);
            frames.c = data.length;
            frames.b = end;
            sampleTimeUs += 1_000_000L * header.exo.samplesPerFrame / header.exo.sampleRate;
        }
        pendingSize = frames.a();
    }
}
