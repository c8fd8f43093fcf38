/*
 * Base for converting only a time range of a video. It holds the range, names the output after it,
 * and turns release into a flag that the subclass's run loop polls, while the callback and partial
 * file are dropped.
 */
package app.audio.convert

import android.os.Environment
import app.player.callback.ProgressCallback
import java.io.File

/** A conversion of the range [startTime, endTime] (ms) of a video into a file in a public [directory]. */
abstract class ClipConvertOperator(path: String?, private val directory: String) : ConvertOperator(path ?: "") {

    var path: String
        get() = videoPath
        set(value) {
            videoPath = value
        }
    var startTime = 0L
    var endTime = 0L
    @Volatile
    protected var released = false

    /**
     * For video /a/clip.mp4, range 1000 to 4000 and suffix .gif, this gives <public
     * dir>/clip_1000_4000.gif.
     */
    override val outputPath: String
        get() = Environment.getExternalStoragePublicDirectory(directory).absolutePath + "/" +
            changeSuffix(videoPath, "_${startTime}_$endTime" + getOutputSuffix(), false)

    /**
     * Clearing the flag lets a released operator be started again.
     */
    override fun start(callback: ProgressCallback): Boolean {
        released = false
        return super.start(callback)
    }

    override fun release() {
        released = true
        mProgressCallback = null
        File(outputPath).delete()
    }
}
