package app.common.core.task.ffmpeg

/** Progress of an FFmpeg task, handed to the FFmpeg extension when one is present. */
interface FfmpegProgressListener {
    fun onProgress(progress: Int)
}
