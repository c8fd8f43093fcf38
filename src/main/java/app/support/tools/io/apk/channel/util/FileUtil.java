/*
 * Finds the zip end-of-central-directory record by scanning back from the end of the file, then
 * reads or rewrites its trailing comment in place. Writing refuses APKs that carry a signing block
 * before the central directory, and it truncates the file right after the new comment.
 */
package app.support.tools.io.apk.channel.util;

import app.sign.apk.block.ApkSignatureException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the comment of an APK's zip "end of central directory" record, where the
 * channel info is kept.
 */
public class FileUtil {
  private static final int EOCD_SIGNATURE = 0x06054b50;
  /**
   * This is the record's fixed part. The comment length is at offset 20 and the central directory
   * offset at offset 16, both little-endian.
   */
  private static final int EOCD_SIZE = 22;

  /** The comment, or "" when the file is not a zip or has none. */
  public static String readZipComment(File file) {
    try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
      long eocd = findEocd(raf);
      if (eocd < 0) {
        return "";
      }
      raf.seek(eocd + 20);
      byte[] comment = new byte[readShort(raf)];
      raf.readFully(comment);
      return new String(comment, StandardCharsets.UTF_8);
    } catch (IOException e) {
      e.printStackTrace();
      return "";
    }
  }

  /** Replaces the comment; refused for an APK whose v2 signature it would break. */
  public static void writeZipComment(File file, String comment) throws IOException, ApkSignatureException {
    byte[] bytes = comment.getBytes(StandardCharsets.UTF_8);
    if (bytes.length > 0xffff) {
      throw new IOException("comment too long");
    }
    try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
      long eocd = findEocd(raf);
      if (eocd < 0) {
        throw new IOException("not a zip file: " + file);
      }
      raf.seek(eocd + 16);
      long centralDirectory = Integer.toUnsignedLong(Integer.reverseBytes(raf.readInt()));
      // Below 16 there is no room for the 16-byte signing-block magic before the central
      // directory.
      if (centralDirectory >= 16) {
        byte[] magic = new byte[16];
        raf.seek(centralDirectory - 16);
        raf.readFully(magic);
        if ("APK Sig Block 42".equals(new String(magic, StandardCharsets.US_ASCII))) {
          throw new ApkSignatureException("APK has a v2 signature block: " + file);
        }
      }
      raf.seek(eocd + 20);
      raf.write(bytes.length & 0xff);
      raf.write((bytes.length >> 8) & 0xff);
      raf.write(bytes);
      // Drops whatever followed the new comment: replacing a 10-byte comment with a 4-byte one
      // shortens the file by 6 bytes.
      raf.setLength(eocd + EOCD_SIZE + bytes.length);
    }
  }

  private static long findEocd(RandomAccessFile raf) throws IOException {
    long length = raf.length();
    // A comment holds at most 65535 bytes, so the record can start no further back than this. A
    // file shorter than 22 bytes gives no iterations and returns -1.
    for (long pos = length - EOCD_SIZE; pos >= 0 && pos >= length - EOCD_SIZE - 0xffff; pos--) {
      raf.seek(pos);
      if (Integer.reverseBytes(raf.readInt()) == EOCD_SIGNATURE) {
        raf.seek(pos + 20);
        // A match counts only if its comment reaches exactly to the end of the file, so signature
        // bytes inside a comment are passed over. For example, a 1000-byte zip with no comment has
        // its record at 978.
        if (pos + EOCD_SIZE + readShort(raf) == length) {
          return pos;
        }
      }
    }
    return -1;
  }

  private static int readShort(RandomAccessFile raf) throws IOException {
    // Unsigned little-endian 16-bit value, 0 to 65535.
    return raf.read() | (raf.read() << 8);
  }
}
