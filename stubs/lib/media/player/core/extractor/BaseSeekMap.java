package lib.media.player.core.extractor;

import com.google.android.exoplayer2.extractor.ConstantBitrateSeekMap;

/**
 * Stand-in for the constant bitrate seek map of the modified ExoPlayer copy under its readable
 * names, whose fields subclasses read: firstFramePosition, bitrate. Extends ExoPlayer 2.19.1's
 * ConstantBitrateSeekMap.
 */
public class BaseSeekMap extends ConstantBitrateSeekMap {
    public final long firstFramePosition;
    public final int bitrate;

    public BaseSeekMap(long inputLength, long firstFramePosition, int bitrate, int frameSize) {
        super(inputLength, firstFramePosition, bitrate, frameSize);
        this.firstFramePosition = firstFramePosition;
        this.bitrate = bitrate;
    }

    /** The time of a byte position at a constant bitrate (bits per second). */
    public static long timeUsAtPosition(long position, long firstFramePosition, int bitrate) {
        return Math.max(0, position - firstFramePosition) * 8 * 1_000_000L / bitrate;
    }
}
