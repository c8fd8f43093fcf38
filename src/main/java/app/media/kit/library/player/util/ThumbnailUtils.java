/*
 * Opens the file in a MediaMetadataRetriever and grabs the sync frame nearest the requested time.
 * The retriever is released on every path, and a failed read gives null.
 */
package app.media.kit.library.player.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * A frame of a media file at a time, read by the platform's retriever.
 */
public final class ThumbnailUtils {
    private ThumbnailUtils() {
    }

    public static Bitmap getFrameAtTime(String path, long timeMs, Context context) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The retriever takes microseconds, so 2500 ms becomes 2500000. OPTION_CLOSEST_SYNC
            // returns a nearby key frame rather than the exact one.
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            LogUtils.printThrowable("ThumbnailUtils", e);
            return null;
        } finally {
            try {
                // Release errors are swallowed so they cannot replace the frame or the null
                // already chosen.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
