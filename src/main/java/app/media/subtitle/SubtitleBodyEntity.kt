package app.media.subtitle

import java.io.Serializable

/** One cue: its text from startTime to endTime (ms). */
class SubtitleBodyEntity : Serializable {
    @JvmField var startTime = 0L
    @JvmField var endTime = 0L
    @JvmField var text = ""
}
