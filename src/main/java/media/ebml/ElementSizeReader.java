/*
 * Decodes one EBML variable-length integer by peeking, so the input position is not advanced;
 * consumedBytes accumulates the bytes each call covered. The leading zero bits of the first byte
 * give the number of extra bytes, and the marker bit is removed before those bytes are appended
 * big-endian.
 */
package media.ebml;

import lib.media.player.core.extractor.ExtractorInput;
import lib.media.player.core.util.ParsableByteArray;

public final class ElementSizeReader
{
  public final ParsableByteArray buffer = new ParsableByteArray(8);
  public int consumedBytes;

  public final long readVarInt(ExtractorInput dataSource)
  {
    int bytesToRead;
    long varInt;

    dataSource.peekFully(this.buffer.data, 0, 1, false);

    int firstByte = this.buffer.data[0] & 0xFF;

    // 到了解析头部的vint结构,但是byte的值为0
    if (firstByte == 0) {
      // A zero first byte has no marker bit, so Long.MIN_VALUE signals an invalid value.
      return Long.MIN_VALUE;
    }

    // 根据第一个字节中最高位的1确定后面还要读取的字节数
    int n = 7;
    // Example: first byte 0x41 stops at n 6 with one extra byte; if that byte is 0x00, the result
    // is 0x100, which is 256.
    for (bytesToRead = 0; (firstByte & 1 << n) == 0; n--) {
      bytesToRead++;
    }

    // 去掉第一个字节中的长度标记位
    varInt = firstByte & (1 << n ^ 0xFFFFFFFF);

    // 读取长度标记之后的字节
    dataSource.peekFully(this.buffer.data, 1, bytesToRead, false);
    for (int i = 0; i < bytesToRead;) {
         varInt = ((varInt << 8) + (this.buffer.data[(++i)] & 0xff));
    }

    this.consumedBytes += bytesToRead + 1;

    return varInt;
  }
}
