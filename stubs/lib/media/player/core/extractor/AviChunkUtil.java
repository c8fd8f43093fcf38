package lib.media.player.core.extractor;

/**
 * Stand-in for the MPEG audio frame header of the modified ExoPlayer copy under its readable names
 * (as ExoPlayer 2.19.1's MpegAudioUtil.Header): bitrate and frameSize.
 */
public final class AviChunkUtil {
    public int bitrate;
    public int frameSize;
}
