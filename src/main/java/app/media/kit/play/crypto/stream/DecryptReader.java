package app.media.kit.play.crypto.stream;

import java.io.IOException;
import java.io.RandomAccessFile;

import app.common.media.AudioSegmentInfo;
import app.common.media.MediaHeader;
import app.common.media.parser.EncryptedHeader;
import app.common.media.parser.MediaHeaderParser;

/**
 * Reads one part of a file in the app's encrypted format: the audio data (audio) or the video part
 * before it. The layout comes from mediaInfo when useMediaInfo is set, else from the file itself; a
 * plain file is read whole.
 */
public class DecryptReader {
    public final boolean audio;
    public boolean useMediaInfo;
    public AudioSegmentInfo mediaInfo;
    private RandomAccessFile file;
    private long start;
    private long end;
    private long position;

    public DecryptReader(boolean audio) {
        this.audio = audio;
    }

    public void open(String path) throws IOException {
        file = new RandomAccessFile(path, "r");
        AudioSegmentInfo info = useMediaInfo ? mediaInfo : null;
        if (info == null) {
            MediaHeader header = new MediaHeaderParser(file).parse();
            if (header instanceof EncryptedHeader) {
                info = ((EncryptedHeader) header).readInfoFromFile(file);
            }
        }
        if (info == null) {
            start = 0;
            end = file.length();
        } else if (audio) {
            start = info.offset + info.headerLength;
            end = start + info.dataLength;
        } else {
            start = 0;
            end = info.offset;
        }
        seekTo(0);
    }

    public void seekTo(long position) {
        this.position = Math.min(Math.max(position, 0), end - start);
    }

    /** Reads up to length bytes of the part; -1 at its end. */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        long left = end - start - position;
        if (left <= 0) {
            return -1;
        }
        file.seek(start + position);
        int read = file.read(buffer, offset, (int) Math.min(length, left));
        if (read > 0) {
            position += read;
        }
        return read;
    }

    /** Bytes of the part left from the position. */
    public long available() {
        return end - start - position;
    }

    public void close() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }
}
