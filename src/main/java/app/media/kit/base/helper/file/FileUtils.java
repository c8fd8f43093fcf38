package app.media.kit.base.helper.file;

import android.net.Uri;
import android.text.TextUtils;

/**
 * File helpers of the player kit.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** A URI without scheme, or with "file", names a local file. */
    public static boolean isLocalFile(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return TextUtils.isEmpty(scheme) || "file".equals(scheme);
    }
}
