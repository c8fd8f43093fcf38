package e.l.a.c.m1;

import com.google.android.exoplayer2.util.MimeTypes;

/**
 * Stand-in for ExoPlayer 2.11's MimeTypes ("r_2" under util in the renamed copy): f = isAudio,
 * g = isText, h = isVideo, d = top-level type. Hands on to ExoPlayer 2.19.1's MimeTypes.
 */
public final class r_2 {
    public static boolean f(String mimeType) {
        return MimeTypes.isAudio(mimeType);
    }

    public static boolean g(String mimeType) {
        return MimeTypes.isText(mimeType);
    }

    public static boolean h(String mimeType) {
        return MimeTypes.isVideo(mimeType);
    }

    public static String d(String mimeType) {
        int slash = mimeType == null ? -1 : mimeType.indexOf('/');
        return slash == -1 ? null : mimeType.substring(0, slash);
    }
}
