package app.event

import app.util.Analytics
import com.elvino.transfer.model.BaseFile

/** Reports a file opened from a list: its extension and the page it was opened from. */
object OpenFileTracker {
    fun track(file: BaseFile, page: String) {
        Analytics.trackEvent("file_open", page, mapOf("ext" to file.filePath.substringAfterLast('.', "")))
    }
}
