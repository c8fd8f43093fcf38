package lib.media.player.core.util;

import android.net.Uri;

import com.google.android.exoplayer2.util.Util;

/**
 * Stand-in for a URI helper of the modified ExoPlayer copy under its readable names:
 * isLocalFileUri. Hands on to ExoPlayer 2.19.1's Util.
 */
public final class UriUtil {
    public static boolean isLocalFileUri(Uri uri) {
        return Util.isLocalFileUri(uri);
    }
}
