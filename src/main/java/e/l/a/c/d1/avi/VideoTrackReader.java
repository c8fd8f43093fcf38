/*
 * Marks each video chunk of an AVI stream as a key frame or not by scanning it for the first
 * picture start code. Codecs outside the MPEG-4 part 2 and H.264 groups are taken as all key
 * frames. The extractor can call isSupported and isMpeg4 on a stream's fourcc before it builds a
 * reader. Fourccs are upper-cased on every path, so matching ignores case.
 */
package e.l.a.c.d1.avi;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import e.l.a.c.d1.TrackOutput;
import e.l.a.c.m1.ParsableByteArray;

/**
 * Writes each video chunk of an AVI file as one sample, marking its key frames: an MPEG-4 part 2
 * I-VOP, an H.264 IDR picture, and every frame of the other codecs.
 */
public class VideoTrackReader extends ChunkReader {
    private static final List<String> MPEG4 = Arrays.asList("FMP4", "XVID", "DIVX", "DX50", "MP4V", "M4S2", "3IV2",
            "DIV5", "DIV6");
    private static final List<String> OTHERS = Arrays.asList("H264", "X264", "AVC1", "MJPG", "GPJM", "H263", "DVSD",
            "MP42", "MP43", "DIV3", "DIV4", "3VID", "CVID", "MPNG", "IV50", "MSVC", "CRAM", "CUVC", "TSCC", "MRLE",
            "RLE ", "VP80", "MPEG", "MPG1", "MPG2", "FLV1", "WMV1");

    public final String fourcc;

    public VideoTrackReader(TrackOutput output, String fourcc) {
        super(output);
        // Stored upper-cased so that isKeyFrame can compare against the upper-case tables
        // directly.
        this.fourcc = fourcc.toUpperCase(Locale.US);
    }

    public static boolean isMpeg4(String fourcc) {
        return MPEG4.contains(fourcc.toUpperCase(Locale.US));
    }

    public static boolean isSupported(String fourcc) {
        return isMpeg4(fourcc) || OTHERS.contains(fourcc.toUpperCase(Locale.US));
    }

    @Override
    public void consume(ParsableByteArray data, long timeUs) {
        writeSample(data, timeUs, isKeyFrame(data) ? 1 : 0);
    }

    private boolean isKeyFrame(ParsableByteArray data) {
        boolean mpeg4 = MPEG4.contains(fourcc);
        boolean h264 = "H264".equals(fourcc) || "X264".equals(fourcc) || "AVC1".equals(fourcc);
        if (!mpeg4 && !h264) {
            return true;
        }
        byte[] bytes = data.a;
        // The bound i + 4 < c keeps the read of bytes[i + 4] inside the data.
        for (int i = data.b; i + 4 < data.c; i++) {
            if (bytes[i] == 0 && bytes[i + 1] == 0 && bytes[i + 2] == 1) {
                int code = bytes[i + 3] & 0xFF;
                // 0xB6 is the VOP start code; the top two bits of the next byte are the coding
                // type, and 00 means an I-VOP.
                if (mpeg4 && code == 0xB6) {
                    return (bytes[i + 4] & 0xC0) == 0;
                }
                // The NAL type is in the low five bits: 5 is an IDR slice and 1 a non-IDR slice.
                // Other units such as SPS (7) are passed over, so in 00 00 01 67 ... 00 00 01 65
                // the 0x65 decides, and 0x65 & 0x1F = 5 makes it a key frame.
                if (h264 && ((code & 0x1F) == 5 || (code & 0x1F) == 1)) {
                    return (code & 0x1F) == 5;
                }
            }
        }
        // A chunk with no picture start code is written as a non-key frame.
        return false;
    }
}
