/*
 * Runs as a coroutine block that copies a subtitle item's URL into the file at path and reports
 * whether the copy finished.
 */
package app.core.base.video.subtitle.download

import app.subtitle.model.SubtitleItem
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.net.URL

/** Downloads a found subtitle to path; true when the whole file arrived. */
class SubtitleDownloadBlock(private val path: String, private val item: SubtitleItem) : suspend CoroutineScope.() -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val file = File(path)
        return try {
            URL(item.url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            true
        } catch (e: Exception) {
            // Removes whatever was written, so a failed download leaves no partial file behind.
            file.delete()
            false
        }
    }
}
