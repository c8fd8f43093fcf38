/*
 * Remuxes every track of the source into an MP4 with MediaExtractor and MediaMuxer. It seeks to
 * the sync sample at or before the start. It then copies samples until one passes the end or the
 * stream runs out, shifting timestamps so the output begins near zero.
 */
package app.audio.convert

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMuxer
import android.os.Environment
import app.audio.result.ConvertResult
import java.io.File
import java.nio.ByteBuffer

/**
 * Cuts the part of a video from startTime to endTime (ms) into an MP4 in the device's movies
 * folder, copying its tracks' samples from the key frame at or before startTime without re-encoding.
 */
class CutVideoOperator(path: String?) : ClipConvertOperator(path, Environment.DIRECTORY_MOVIES) {

    override fun getOutputSuffix() = ".mp4"

    override fun isCopyOnly() = true

    override fun run(): ConvertResult {
        // A release that lands before the worker reaches run() skips all work.
        if (released) return ConvertResult(-6, "Released!", 0L)
        val output = File(outputPath).apply { parentFile?.mkdirs(); delete() }
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        return try {
            extractor.setDataSource(videoPath)
            muxer = MediaMuxer(output.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            // Maps each source track index to its muxer track, so interleaved samples land in the
            // right output track. All tracks must be added before muxer.start().
            val tracks = (0 until extractor.trackCount).associateWith { muxer.addTrack(extractor.getTrackFormat(it)) }
            tracks.keys.forEach { extractor.selectTrack(it) }
            muxer.start()
            // Seeking to the previous sync sample keeps the first frames decodable, at the cost of
            // copying a little before startTime.
            extractor.seekTo(startTime * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            val buffer = ByteBuffer.allocate(1024 * 1024)
            val info = MediaCodec.BufferInfo()
            val span = maxOf(endTime - startTime, 1L) * 1000
            while (!released) {
                val size = extractor.readSampleData(buffer, 0)
                val time = extractor.sampleTime
                // Stops at end of stream (negative size) or at the first sample later than
                // endTime, compared in microseconds.
                if (size < 0 || time > endTime * 1000) break
                // Samples from before startTime, reached through the sync seek, get timestamp 0
                // rather than a negative one.
                info.set(0, size, maxOf(time - startTime * 1000, 0L),
                    if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0)
                muxer.writeSampleData(tracks.getValue(extractor.sampleTrackIndex), buffer, info)
                notifyProgress(((time - startTime * 1000) * 100f / span).coerceIn(0f, 100f), endTime - startTime)
                extractor.advance()
            }
            muxer.stop()
            if (released) ConvertResult(-6, "Released!", 0L) else ConvertResult(1, "Success! resultPath=$output", 0L)
        } catch (e: Exception) {
            ConvertResult(-3, e.toString(), 0L)
        } finally {
            muxer?.release()
            extractor.release()
        }
    }
}
