/*
 * Seek map that converts a byte position to microseconds using BaseSeekMap.timeUsAtPosition, the
 * first frame position and the bitrate from AviChunkUtil. It reports its data end position as -1.
 */
package media.seek;

import lib.media.player.core.extractor.AviChunkUtil;
import lib.media.player.core.extractor.BaseSeekMap;

public final class TimeSeekMap extends BaseSeekMap implements SeekMap {
  public TimeSeekMap(long flags, long dataSize, AviChunkUtil chunkInfo) {
    super(flags, dataSize, chunkInfo.bitrate, chunkInfo.frameSize);
  }

  @Override
  public long getTimeUs(long position)
  {
    return BaseSeekMap.timeUsAtPosition(position, firstFramePosition, bitrate);
  }

  @Override
  public long getDataEndPosition() {

      return -1;
  }
}
