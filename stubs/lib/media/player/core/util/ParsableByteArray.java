package lib.media.player.core.util;

/**
 * Stand-in for ExoPlayer's ParsableByteArray under the readable names of the modified ExoPlayer
 * copy, whose fields the app's EBML reader reads and moves: data, position (limit = data length).
 * ExoPlayer 2.19.1 keeps these private, so this one reads by itself.
 */
public final class ParsableByteArray {
    public byte[] data;
    public int position;

    public ParsableByteArray(int length) {
        this.data = new byte[length];
    }

    public ParsableByteArray(byte[] data) {
        this.data = data;
    }

    public int bytesLeft() {
        return data.length - position;
    }

    public void skipBytes(int bytes) {
        position += bytes;
    }

    public void readBytes(byte[] target, int offset, int length) {
        System.arraycopy(data, position, target, offset, length);
        position += length;
    }
}
