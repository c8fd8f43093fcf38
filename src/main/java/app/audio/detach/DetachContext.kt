package app.audio.detach

import app.common.media.AudioSegmentInfo
import app.media.probe.ProbeResult

/** The state of the FFmpeg core's current run, read for its report. */
object DetachContext {
    @JvmField var isRelease = false
    @JvmField var probeResult: ProbeResult? = null
    @JvmField var suffix = ""
    @JvmField var segmentInfo: AudioSegmentInfo? = null
    @JvmField var ffmpegLog = ""

    /** FFmpeg's exit code 0 is success (status 1); exit code 1 is negated so it reads as failure; other codes stay as they are. */
    @JvmStatic
    fun buildResult(code: Int, usedTime: Long): DetachResult =
        if (code == 0) DetachResult(1, "Success!", usedTime)
        else DetachResult(if (code == 1) -code else code, "Fail! code=$code $ffmpegLog", usedTime)
}
