package app.media.video.engine.core.info;

/**
 * Figures of the media in play: the decoder in use and the frames it dropped.
 */
public class PlaybackStats {
    public String mimeType;
    public int width;
    public int height;
    public int bitrate;
    public int decoderInitCount;
    public int droppedFrames;
}
