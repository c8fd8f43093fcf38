/*
 * Decodes EBML variable-length values from either an ExtractorInput or a ParsableByteArray. The
 * highest set bit of the first byte gives the total length of 1 to 8 bytes. state and length
 * persist between calls, so if the stream read of the remaining bytes throws, the next call
 * resumes with the cached first byte. Both readers return -1 at end of input and -2 for a zero
 * first byte or a length over maxIdSize, and decodeValue assembles the bytes in big-endian order.
 */
package media.ebml;

import lib.media.player.core.extractor.ExtractorInput;
import lib.media.player.core.util.ParsableByteArray;

/**
 *
 * EBML element id decoder.
 *
 */
public final class ElementIdReader {

  /**
   * Entry i is the marker bit of a value whose total length is i + 1 bytes.
   */
  public static final long[] LENGTH_MASKS = new long[] {
      0x80L, 
      0x40L, 
      0x20L, 
      0x10L, 
      0x8L, 
      0x4L, 
      0x2L, 
      0x1L 
      };


  public final byte[] scratch = new byte[8];

  public int state;

  public int length;

  /** 
   * @param input 输入流
   * 
   * @param allowEndOfInput 为true时,读第一个字节遇到输入结束返回-1
   *
   * @param resetCaches 是否去掉第一个字节中的长度标记位
   *
   * @param maxIdSize 元素id的最大字节长度(大于maxIdSize的将被当做不合法的id来处理)
   *  
   * @return 元素id; 输入结束时返回-1, id不合法或超过maxIdSize时返回-2
   */
  public long readIdFromStream(ExtractorInput input, boolean allowEndOfInput, boolean resetCaches, int maxIdSize) {
  
    if (this.state == 0) {
      
      if (!input.readFully(this.scratch, 0, 1, allowEndOfInput)) {
        return 0xFFFFFFFFFFFFFFFFL; 
      }

      // Example: first byte 0x1A first matches 0x10 at index 3, giving length 4.
      this.length = lengthFromMarker(this.scratch[0] & 0xFF); // 第一个字节为0时是-1
      if (this.length == -1) {
        return 0xFFFFFFFFFFFFFFFEL;
      }

      this.state = 1;
    }

    // id的长度大于max时当做不合法的id
    if (length > maxIdSize) {
      // Resets state so the next call starts a new id; only the first byte has been consumed.
      state = 0;
      return 0xFFFFFFFFFFFFFFFEL;
    }

   
    if (this.length != 1) {
      input.readFully(this.scratch, 1, this.length - 1, false);
    }

    this.state = 0;

    return decodeValue(this.scratch, this.length, resetCaches, 0);
  }

  public long readIdFromBuffer(ParsableByteArray byteBuffer, boolean resetCaches, int maxIdSize)
  {
    if (state == 0) {
      if (byteBuffer.bytesLeft() < 1) {
        return 0xFFFFFFFFFFFFFFFFL; // -1
      }

      // Reads the byte directly and advances position; the bytesLeft check above guarantees it
      // exists.
      scratch[0] = byteBuffer.data[byteBuffer.position];
      byteBuffer.position += 1;

      this.length = lengthFromMarker(this.scratch[0] & 0xFF);
      if (this.length == -1) {
        return 0xFFFFFFFFFFFFFFFEL; // -2L
      }
      state = 1;
    }

    if (length > maxIdSize) {
      state = 0;
      return 0xFFFFFFFFFFFFFFFEL; // -2L
    }

    if (length != 1) {
      byteBuffer.readBytes(this.scratch, 1, length - 1);
    }
    state = 0;

    return decodeValue(this.scratch, length, resetCaches, 0);
  }

  //确定标记段的长度,无结果则返回-1
  public static int lengthFromMarker(int marker)
  {
    // Scans from the highest bit down, so 0x81 gives 1 and 0x01 gives 8; zero matches no mask.
    for (int i = 0; i < LENGTH_MASKS.length; i++) {
      if ((marker & LENGTH_MASKS[i]) != 0L) { // careful with precedence - parens require.
        return i + 1;
      }
    }
    return -1;
  }

  /**
   * 
   * @param resetCaches 是否去掉第一个字节中的长度标记位
   * 
   * @param offset 第一个字节的位置
   *
   * @return 元素id.
   */
  public static long decodeValue(byte[] bytes, int n, boolean resetCaches, int offset)
  {
    // Example: bytes 0x42 0x86 with n 2 and resetCaches true give 0x02 then 0x0286, which is 646;
    // with false they give 0x4286.
    long value = (long) (bytes[offset] & 0xFF);

    if (resetCaches) { 
      // 去掉长度标记位
      value &= ~LENGTH_MASKS[n - 1];
    }

    for (int i = 1; i < n; i++) {
      value = value << 8; //返回值的类型为long的移位运算
      value |= (long) (bytes[offset + i] & 0xFF);
    }

    return value;
  }
}
