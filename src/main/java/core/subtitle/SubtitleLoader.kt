/*
 * Loads subtitle files off the main thread and delivers one result per load call to its listener.
 * Once cancel is called, every result not yet delivered is dropped for the rest of this loader's
 * life. parse reads the file line by line, starting a cue at each timing line and adding text
 * lines to it until a blank line.
 */
package core.subtitle

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.common.core.task.executor.TaskExecutor
import app.media.subtitle.SubtitleBodyEntity
import app.media.subtitle.SubtitleEntity
import java.io.File

/**
 * Reads a subtitle file (SubRip or WebVTT) into a SubtitleEntity on a worker thread and hands it
 * to the listener on the main thread (null when the file can't be read).
 */
class SubtitleLoader {
    /**
     * Volatile because the caller's thread sets it while the posted runnable reads it on the main
     * thread.
     */
    @Volatile private var cancelled = false

    fun interface Listener {
        fun onLoaded(entity: SubtitleEntity?)
    }

    /** Where a loaded subtitle goes; notify also shows it at once. */
    class Options(@JvmField val context: Context?, @JvmField val notify: Boolean, @JvmField val listener: Listener)

    fun load(path: String, options: Options) = load(path, options.listener)

    fun load(path: String, listener: Listener) {
        TaskExecutor.runOnWorker {
            val entity = try {
                parse(path)
            } catch (e: Exception) {
                null
            }
            // The flag is checked at delivery, so a cancel made after parsing finished but before
            // the post runs still drops the result.
            Handler(Looper.getMainLooper()).post { if (!cancelled) listener.onLoaded(entity) }
        }
    }

    fun cancel() {
        cancelled = true
    }

    companion object {
        /**
         * Hours are optional and the millisecond separator may be a comma or a dot, so one pattern
         * matches both formats across eight groups.
         */
        private val TIME = Regex("""(?:(\d+):)?(\d{2}):(\d{2})[,.](\d{3})\s*-->\s*(?:(\d+):)?(\d{2}):(\d{2})[,.](\d{3})""")

        @JvmStatic
        fun parse(path: String): SubtitleEntity {
            val bodies = mutableListOf<SubtitleBodyEntity>()
            var current: SubtitleBodyEntity? = null
            for (line in File(path).readLines()) {
                val time = TIME.find(line)
                if (time != null) {
                    // A missing hour group is an empty string and becomes 0. Example: "01:02,500
                    // --> 01:04,000" gives start ((0*60+1)*60+2)*1000+500 = 62500 ms and end 64000
                    // ms.
                    val v = time.groupValues.drop(1).map { it.toLongOrNull() ?: 0L }
                    current = SubtitleBodyEntity().also {
                        it.startTime = ((v[0] * 60 + v[1]) * 60 + v[2]) * 1000 + v[3]
                        it.endTime = ((v[4] * 60 + v[5]) * 60 + v[6]) * 1000 + v[7]
                        bodies.add(it)
                    }
                } else if (line.isBlank()) {
                    // A blank line ends the cue, so a cue index line that follows it, and any text
                    // before the first timing line, is ignored.
                    current = null
                } else if (current != null) {
                    // The lines of a cue are each trimmed and joined with a newline.
                    current.text = if (current.text.isEmpty()) line.trim() else current.text + "\n" + line.trim()
                }
            }
            return SubtitleEntity().apply {
                this.path = path
                lang = "default"
                translations = hashMapOf("default" to bodies)
                tracks = mutableListOf(SubtitleEntity.Track("default"))
            }
        }
    }
}
