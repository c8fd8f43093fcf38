package media.seek;

/**
 * A seek map that also tells the time at a byte position and where the media data ends (-1 when
 * not known).
 */
public interface SeekMap {
    long getTimeUs(long position);

    long getDataEndPosition();
}
