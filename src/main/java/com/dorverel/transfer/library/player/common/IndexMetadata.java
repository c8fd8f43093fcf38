package com.dorverel.transfer.library.player.common;

/**
 * The seek index of a media file: for each entry its byte offset, time (microseconds), size and
 * flags (1 = key frame), and how long reading it took (ms).
 */
public class IndexMetadata {
    public long costTime;
    public long[] offsetArray;
    public long[] timeArray;
    public int[] flagArray;
    public int[] sizeArray;
}
