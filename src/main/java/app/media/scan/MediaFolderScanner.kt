package app.media.scan

import android.os.FileObserver
import java.io.File
import java.io.FileFilter

/**
 * Lists the media files of one folder. maxDepth, ignoreCount and focusKeys are the scan limits read
 * from the media preferences; observers holds the watchers of folders shown on screen, by path.
 */
class MediaFolderScanner(
    val maxDepth: Int,
    val ignoreCount: Int,
    val focusKeys: List<String>,
) {
    val observers: MutableMap<String, FileObserver> = mutableMapOf()

    /**
     * The files directly in folder that the filter accepts, sorted by name. The folder counts as
     * hidden when it or any folder above it is hidden.
     */
    fun scan(folder: File, filter: FileFilter): MediaFileFolder {
        val files = folder.listFiles(filter)?.sortedBy { it.name } ?: emptyList()
        var current: File? = folder
        while (current != null && !current.isHidden) {
            current = current.parentFile
        }
        return MediaFileFolder(folder, files, current != null)
    }

    class MediaFileFolder(
        val folder: File,
        val mediaFiles: List<File>,
        val isHidden: Boolean,
    )
}
