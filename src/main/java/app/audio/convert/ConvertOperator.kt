package app.audio.convert

import android.os.Environment
import android.os.Handler
import android.os.Looper
import app.audio.result.ConvertResult
import app.common.core.task.executor.TaskExecutor
import app.player.callback.ProgressCallback
import java.io.File

/**
 * One conversion of a video file into another file (its audio, a cut, a GIF): start() runs it on a
 * worker thread and reports progress (in percent) and the result (with the output's path) to the
 * callback on the main thread; release()
 * stops it and drops the partial output.
 */
abstract class ConvertOperator(@JvmField var videoPath: String) {

    @JvmField
    var mProgressCallback: ProgressCallback? = null

    /** Where the result goes: the output directory and the video's name with the operator's suffix. */
    open val outputPath: String
        get() = outputDirectory() + "/" + changeSuffix(videoPath, getOutputSuffix(), false)

    abstract fun getOutputSuffix(): String

    abstract fun isCopyOnly(): Boolean

    abstract fun run(): ConvertResult

    abstract fun release()

    open fun notifyProgress(progress: Float, duration: Long) {
        Handler(Looper.getMainLooper()).post { mProgressCallback?.onProgress(progress, duration) }
    }

    open fun start(callback: ProgressCallback): Boolean {
        if (!File(videoPath).isFile) return false
        mProgressCallback = callback
        val main = Handler(Looper.getMainLooper())
        TaskExecutor.runOnWorker {
            val result = try {
                run()
            } catch (e: Exception) {
                ConvertResult(-3, e.toString(), 0L)
            }
            main.post { mProgressCallback?.onResult(result.status == 1, if (result.status == 1) outputPath else result.message) }
        }
        return true
    }

    fun cancel() = release()

    companion object {
        /** The converted files' folder: the device's music folder. */
        @JvmStatic
        fun outputDirectory(): String =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).absolutePath

        /** The path (or, without keepDir, the file name) with its extension replaced by suffix. */
        @JvmStatic
        fun changeSuffix(path: String, suffix: String, keepDir: Boolean): String {
            val name = if (keepDir) path else path.substringAfterLast('/')
            val dot = name.lastIndexOf('.')
            return (if (dot > name.lastIndexOf('/')) name.substring(0, dot) else name) + suffix
        }
    }
}
