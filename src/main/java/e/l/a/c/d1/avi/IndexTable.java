package e.l.a.c.d1.avi;

/**
 * The index of an AVI file's video chunks: byte offset, size, time (us) and flags (1 = key frame)
 * of each; largeChunkGaps tells that the audio chunks between them are large.
 */
public class IndexTable {
    public long[] offsets;
    public int[] sizes;
    public long[] timesUs;
    public int[] flags;
    public boolean largeChunkGaps;
}
