package app.player.local

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import java.io.ByteArrayOutputStream

/**
 * Frames of one local video file, for the thumbnails VideoFrameModelLoader hands to Glide. The
 * file is opened on the first frame asked for; a file that can't be opened gives no frames.
 */
class FrameRetriever(private val path: String) {
    private var retriever: MediaMetadataRetriever? = null
    private var failed = false

    /** The loader's stream, kept here and reused for each frame's JPEG bytes. */
    var outputStream: ByteArrayOutputStream? = null

    /** The sync frame nearest [timeUs] (microseconds), scaled to fit [width] x [height] where the system can. */
    @Synchronized
    fun getFrameAtTime(timeUs: Long, width: Int, height: Int): Bitmap? {
        val r = open() ?: return null
        return try {
            if (Build.VERSION.SDK_INT >= 27 && width > 0 && height > 0) {
                r.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height)
            } else {
                r.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            }
        } catch (e: RuntimeException) {
            null
        }
    }

    @Synchronized
    fun release() {
        retriever?.release()
        retriever = null
    }

    private fun open(): MediaMetadataRetriever? {
        if (retriever == null && !failed) {
            val r = MediaMetadataRetriever()
            try {
                r.setDataSource(path)
                retriever = r
            } catch (e: RuntimeException) {
                failed = true
                r.release()
            }
        }
        return retriever
    }
}
