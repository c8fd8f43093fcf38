/*
 * Lists the files directly in a folder and maps each extension to a MIME type through MimeTypeMap.
 * Only files whose type is in the document set are kept, each as a LocalFile row with its size and
 * dates.
 */
package app.media.scan3

import android.webkit.MimeTypeMap
import app.files.model.LocalFile
import com.elvino.transfer.model.MediaFile
import java.io.File
import java.util.Locale

/**
 * Lists the documents (see DocumentTypes) directly in a folder, as the lists' document rows (LocalFile).
 */
class DocumentScanner {
    /**
     * The four groups are merged into one set per scanner, for membership checks.
     */
    private val types = DocumentTypes().run { (wordMimeTypes + sheetMimeTypes + officeMimeTypes + textMimeTypes).toSet() }

    fun scanFiles(path: String): List<MediaFile> {
        // A missing or unreadable folder gives an empty list.
        val files = File(path).listFiles() ?: return emptyList()
        return files.filter { it.isFile }.mapNotNull { file ->
            val mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(file.extension.lowercase(Locale.ENGLISH))
            if (mimeType == null || mimeType !in types) return@mapNotNull null
            LocalFile(null, file.absolutePath).apply {
                this.mimeType = mimeType
                size = file.length()
                modifyDate = file.lastModified()
                // The creation date is also the last-modified time, since File exposes no creation
                // time.
                createDate = file.lastModified()
            }
        }
    }
}
