/*
 * Samples one frame every 100 ms of the range with MediaMetadataRetriever and scales each to at
 * most 320 px wide. It feeds the frames to a GIF encoder that is built from the first decoded
 * frame's size. The loop stops early once released. The result status then tells released (-6), no
 * frame (-2), exception (-3) or success (1).
 */
package app.audio.convert

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Environment
import app.audio.result.ConvertResult
import app.player.local.VideoInfo2
import com.squareup.gifencoder.GifEncoder
import com.squareup.gifencoder.ImageOptions
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Makes a GIF of the part of a video from startTime to endTime (ms) in the device's pictures
 * folder: a frame every 100 ms, at most 320 px wide.
 */
class ConvertGifOperator(path: String?) : ClipConvertOperator(path, Environment.DIRECTORY_PICTURES) {

    var videoInfo: VideoInfo2? = null

    override fun getOutputSuffix() = ".gif"

    override fun isCopyOnly() = false

    override fun run(): ConvertResult {
        val output = File(outputPath).apply { parentFile?.mkdirs(); delete() }
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            var encoder: GifEncoder? = null
            output.outputStream().use { out ->
                var time = startTime
                // The end is inclusive, so a 0 to 1000 range samples 11 frames, at 0, 100, ...,
                // 1000 ms.
                while (time <= endTime && !released) {
                    // The retriever takes microseconds, so the time is multiplied by 1000.
                    val frame = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST)
                    if (frame != null) {
                        val width = minOf(frame.width, 320)
                        // Keeps the aspect ratio in integer math with a floor of 1 px, so a
                        // 1920×1080 frame becomes 320×180.
                        val height = maxOf(frame.height * width / frame.width, 1)
                        val scaled = Bitmap.createScaledBitmap(frame, width, height, true)
                        val pixels = IntArray(width * height).also { scaled.getPixels(it, 0, width, 0, 0, width, height) }
                        // The encoder is created once, sized by the first frame that decodes;
                        // frames that return null are skipped without creating it.
                        val gif = encoder ?: GifEncoder(out, width, height, 0).also { encoder = it }
                        gif.addImage(pixels, width, ImageOptions().setDelay(100, TimeUnit.MILLISECONDS))
                    }
                    // This is the percent of the range covered. The divisor floor of 1 avoids
                    // dividing by zero when start equals end.
                    notifyProgress(((time - startTime) * 100f / maxOf(endTime - startTime, 1L)).coerceIn(0f, 100f), endTime - startTime)
                    time += 100
                }
                encoder?.finishEncoding()
            }
            when {
                // A released run deletes the partial GIF even though encoding was finished.
                released -> { output.delete(); ConvertResult(-6, "Released!", 0L) }
                encoder == null -> ConvertResult(-2, "No frame! videoPath=$videoPath", 0L)
                else -> ConvertResult(1, "Success! resultPath=$output", 0L)
            }
        } catch (e: Exception) {
            ConvertResult(-3, e.toString(), 0L)
        } finally {
            retriever.release()
        }
    }
}
