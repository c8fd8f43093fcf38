package app.audio.detach

import app.common.core.task.ffmpeg.FfmpegProgressListener

/**
 * One audio detach: its paths and callback, and the session while the MediaExtractor core runs it.
 * FFmpeg reports its progress here in percent.
 */
class AudioDetachTask(
    @JvmField val videoPath: String,
    @JvmField val resultPath: String,
    @JvmField val callback: ConvertCallback
) : FfmpegProgressListener {
    @JvmField
    var session: DetachSession? = null

    override fun onProgress(progress: Int) {
        callback.notifyProgress(progress.toFloat(), 0L)
    }
}
