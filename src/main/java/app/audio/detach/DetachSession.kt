/*
 * Copies a source's audio out without re-encoding. run() needs extractor set beforehand, else it
 * returns -2. It picks the first track whose MIME starts with audio/ and writes its samples into
 * an MP4 muxer. It reports percent and duration in ms to the callback. Only on success does it
 * release and null the muxer and extractor, then report 100.
 */
package app.audio.detach

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer

/**
 * The MediaExtractor core: run() copies the first audio track of the extractor's source, sample by
 * sample, into an MP4 audio file at resultPath, reporting progress in percent of the track's duration.
 */
class DetachSession(
    @JvmField val videoPath: String,
    @JvmField val resultPath: String,
    @JvmField val callback: ConvertCallback
) {
    /**
     * Volatile, so a release from another thread stops the copy loop at its next sample.
     */
    @Volatile @JvmField var isReleased = false
    @JvmField var muxer: MediaMuxer? = null
    @JvmField var extractor: MediaExtractor? = null
    @JvmField var audioFormat: MediaFormat? = null
    /**
     * The wall-clock ms that the result's used time is measured from; run() reads it but never
     * sets it.
     */
    @JvmField var startTime = 0L

    fun run(): DetachResult {
        val source = extractor ?: return DetachResult(-2, "No extractor", 0L)
        val track = (0 until source.trackCount).firstOrNull {
            source.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
        } ?: return DetachResult(-2, "No audio track! videoPath=$videoPath", 0L)
        val format = source.getTrackFormat(track)
        audioFormat = format
        // KEY_DURATION is in microseconds. When it is absent, no progress is reported until the
        // final 100.
        val duration = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else 0L
        source.selectTrack(track)
        val output = MediaMuxer(resultPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        muxer = output
        val outTrack = output.addTrack(format)
        output.start()
        // The buffer must fit the largest sample: KEY_MAX_INPUT_SIZE when the format gives it,
        // else 512 KiB.
        val buffer = ByteBuffer.allocate(if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 512 * 1024)
        val info = MediaCodec.BufferInfo()
        while (!isReleased) {
            val size = source.readSampleData(buffer, 0)
            if (size < 0) break
            info.set(0, size, source.sampleTime, if (source.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0)
            output.writeSampleData(outTrack, buffer, info)
            // Sample time and duration are both microseconds, so a sample at 30 s of a 60 s track
            // reports 50 percent with duration 60000 ms.
            if (duration > 0) callback.notifyProgress(source.sampleTime * 100f / duration, duration / 1000)
            source.advance()
        }
        if (isReleased) return DetachResult(-6, "Released! videoPath=$videoPath", 0L)
        output.stop()
        output.release()
        muxer = null
        source.release()
        extractor = null
        callback.notifyProgress(100f, duration / 1000)
        return DetachResult(1, "Success! videoPath=$videoPath,resultPath=$resultPath", System.currentTimeMillis() - startTime)
    }

    companion object {
        const val logTag = "AudioDetach"
    }
}
