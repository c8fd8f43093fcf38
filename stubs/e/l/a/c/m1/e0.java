package e.l.a.c.m1;

import android.net.Uri;

import com.google.android.exoplayer2.util.Util;

/**
 * Stand-in for ExoPlayer 2.11's Util ("e0" under util in the renamed copy) as the app's extractors
 * call it: a(text) integer code of a tag, b(..)/a(..) binary search floor/ceil, b(bits) PCM
 * encoding, b(uri) local file. Hands on to ExoPlayer 2.19.1's Util.
 */
public final class e0 {
    public static int a(String text) {
        return Util.getIntegerCodeForString(text);
    }

    public static int b(long[] array, long value, boolean inclusive, boolean stayInBounds) {
        return Util.binarySearchFloor(array, value, inclusive, stayInBounds);
    }

    public static int a(long[] array, long value, boolean inclusive, boolean stayInBounds) {
        return Util.binarySearchCeil(array, value, inclusive, stayInBounds);
    }

    public static int b(int bitDepth) {
        return Util.getPcmEncoding(bitDepth);
    }

    public static boolean b(Uri uri) {
        return Util.isLocalFileUri(uri);
    }
}
