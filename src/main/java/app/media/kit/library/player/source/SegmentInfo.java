package app.media.kit.library.player.source;

/**
 * One entry of a media index an extractor read (a segment of the stream): its time and position.
 */
public class SegmentInfo {
    public long timeUs;
    public long position;
}
