package e.l.a.c.m1;

import com.google.android.exoplayer2.util.MimeTypes;

/**
 * Stand-in for ExoPlayer 2.11's MimeTypes ("r_2" under util in the renamed copy): f = isAudio,
 * h = isVideo. Hands on to ExoPlayer 2.19.1's MimeTypes.
 */
public final class r_2 {
    public static boolean f(String mimeType) {
        return MimeTypes.isAudio(mimeType);
    }

    public static boolean h(String mimeType) {
        return MimeTypes.isVideo(mimeType);
    }
}
