package e.l.a.c;

import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.util.Util;

/**
 * Stand-in for ExoPlayer 2.11's Util as the app's player calls it ("e0" at the root of the renamed
 * copy). Hands on to ExoPlayer 2.19.1's Util.
 */
public final class e0 {
    /** DEVICE_DEBUG_INFO */
    public static final String e_4 = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Util.SDK_INT;

    /** inferContentType: 2 is HLS. */
    public static int a(Uri uri) {
        return Util.inferContentType(uri);
    }

    /** isLocalFileUri */
    public static boolean b(Uri uri) {
        return Util.isLocalFileUri(uri);
    }

    /** getAudioUsageForStreamType */
    public static int a(int streamType) {
        return Util.getAudioUsageForStreamType(streamType);
    }

    /** areEqual */
    public static boolean a(Object a, Object b) {
        return Util.areEqual(a, b);
    }
}
