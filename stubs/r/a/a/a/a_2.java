package r.a.a.a;

import com.google.android.exoplayer2.util.Assertions;

/**
 * Stand-in for a small helper of the renamed libraries the app was built against ("r.a.a.a.a_2"):
 * ExoPlayer's assertions (b = checkState, a(obj) = checkNotNull, a(bool, msg) = checkArgument,
 * handed on to ExoPlayer 2.19.1's Assertions) and little-endian writes into a byte array.
 */
public final class a_2 {
    public static void b(boolean expression) {
        Assertions.checkState(expression);
    }

    public static <T> T a(T reference) {
        return Assertions.checkNotNull(reference);
    }

    public static void a(boolean expression, Object message) {
        Assertions.checkArgument(expression, message);
    }

    public static void a(byte[] target, int offset, short value) {
        target[offset] = (byte) value;
        target[offset + 1] = (byte) (value >> 8);
    }

    public static void a(byte[] target, int offset, int value) {
        target[offset] = (byte) value;
        target[offset + 1] = (byte) (value >> 8);
        target[offset + 2] = (byte) (value >> 16);
        target[offset + 3] = (byte) (value >> 24);
    }
}
