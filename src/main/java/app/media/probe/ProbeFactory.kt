/*
 * Opens a file with the platform MediaExtractor and takes the first track whose MIME type starts
 * with audio/. That track becomes a ProbeResult with a short codec name, a duration in ms and a
 * byte size. A file with no audio track, or any exception, gives null. The extractor is released
 * in every case.
 */
package app.media.probe

import android.media.MediaExtractor
import android.media.MediaFormat
import app.common.media.AudioSegmentInfo
import java.io.File

/** What a probe found out about a media file's audio stream. */
class ProbeResult(
    @JvmField val codecName: String?,
    @JvmField val duration: Long,
    @JvmField val mimeType: String?,
    @JvmField val ffmpegFileSize: Long
)

/** Probes a media file's first audio stream with MediaExtractor. */
class ProbeFactory private constructor() {

    fun probe(path: String, segmentInfo: AudioSegmentInfo?): ProbeResult? {
        val extractor = MediaExtractor()
        return try {
            extractor.setDataSource(path)
            // Every track's format is built before the first audio one is picked. The early return
            // of null still runs the finally block.
            val format = (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }
                .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true } ?: return null
            val mime = format.getString(MediaFormat.KEY_MIME)
            // KEY_DURATION is in microseconds, so 5000000 becomes 5000 ms. A format without a
            // duration gives 0.
            val duration = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) / 1000 else 0L
            // A positive segment offset is reported as the size in place of the file length, so an
            // offset of 1000 gives 1000. A null segment info or an offset of 0 uses File.length.
            val size = if (segmentInfo != null && segmentInfo.offset > 0) segmentInfo.offset else File(path).length()
            // MIME types absent from CODECS give a null codec name.
            ProbeResult(CODECS[mime], duration, mime, size)
        } catch (e: Exception) {
            null
        } finally {
            extractor.release()
        }
    }

    companion object {
        @JvmStatic
        val instance = ProbeFactory()

        private val CODECS = mapOf(
            "audio/mp4a-latm" to "aac", "audio/mpeg" to "mp3", "audio/opus" to "opus",
            "audio/vorbis" to "vorbis", "audio/raw" to "pcm_s16le", "audio/mpeg-L2" to "mp2"
        )
    }
}
