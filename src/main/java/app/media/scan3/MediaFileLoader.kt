/*
 * Runs one MediaStore query per media kind through the shared query helper. That helper matches
 * rows whose _data equals the path or lies below it, newest modified first. The kind-specific
 * builder runs first, then the helper fills the common name, type, size and dates. A failed query
 * gives an empty list. loadMediaFolders builds on loadImages with an empty path.
 */
package app.media.scan3

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.MediaFolder
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import java.io.File

/**
 * Reads images, videos and audio from MediaStore, newest first: those under a folder path, or the
 * one file at that path.
 */
class MediaFileLoader(private val context: Context) {

    fun loadImages(path: String): List<MediaFile> =
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path) { cursor, file ->
            PhotoFile(file).apply {
                width = cursor.int("width")
                height = cursor.int("height")
                orientation = cursor.int("orientation")
            }
        }

    fun loadVideos(path: String): List<MediaFile> =
        query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path) { cursor, file ->
            VideoFile(file).apply {
                width = cursor.int("width")
                height = cursor.int("height")
                duration = cursor.long("duration")
            }
        }

    fun loadAudios(path: String): List<MediaFile> =
        query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path) { cursor, file ->
            AudioFile(file).apply {
                duration = cursor.long("duration")
                artist = cursor.string("artist")
                album = cursor.string("album")
                albumId = cursor.long("album_id")
            }
        }

    /**
     * Every image, grouped by the folder it is in, after one folder named allName that holds them
     * all.
     */
    fun loadMediaFolders(allName: String): List<MediaFolder> {
        val all = MediaFolder(allName)
        val folders = LinkedHashMap<String, MediaFolder>()
        // An empty path turns the filter into _data LIKE '/%', which matches every absolute path,
        // so all images are read.
        for (image in loadImages("")) {
            all.addAlbumFile(image)
            // Images are grouped by their folder's name, not its full path. An image without a
            // parent still lands in the all folder.
            val name = File(image.path).parentFile?.name ?: continue
            folders.getOrPut(name) { MediaFolder(name) }.addAlbumFile(image)
        }
        // The all folder comes first, then the others in the order their first image was seen,
        // newest first.
        return listOf(all) + folders.values
    }

    private fun <T : MediaFile> query(uri: Uri, path: String, create: (Cursor, String) -> T): List<T> {
        val result = mutableListOf<T>()
        // Trailing slashes are dropped so /sdcard/DCIM/ and /sdcard/DCIM match the same rows.
        val dir = path.trimEnd('/')
        val cursor = try {
            // The first argument matches the exact file and the second anything under the folder.
            // The folder's own %, _ and backslash are escaped so they match literally.
            context.contentResolver.query(uri, null, "_data = ? OR _data LIKE ? ESCAPE '\\'",
                arrayOf(dir, likeEscape(dir) + "/%"), "date_modified DESC")
        } catch (e: Exception) {
            // A query that throws and one that returns null both end in the empty list.
            null
        } ?: return result
        // use closes the cursor even if a builder throws.
        cursor.use {
            while (it.moveToNext()) {
                val file = it.string("_data") ?: continue
                // The shared fields are set after the builder's own fields, on the object it
                // returned.
                result.add(create(it, file).apply {
                    name = it.string("_display_name") ?: File(file).name
                    mimeType = it.string("mime_type") ?: ""
                    size = it.long("_size")
                    // MediaStore dates are in seconds
                    createDate = it.long("date_added") * 1000
                    modifyDate = it.long("date_modified") * 1000
                })
            }
        }
        return result
    }

    /**
     * The backslash is escaped first so the escapes added for % and _ are not doubled. For
     * example, a_b becomes a\_b.
     */
    private fun likeEscape(s: String): String =
        s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")

    /**
     * A missing column gives null instead of an exception.
     */
    private fun Cursor.string(column: String): String? =
        getColumnIndex(column).let { if (it < 0) null else getString(it) }

    /**
     * Missing or NULL columns read as 0.
     */
    private fun Cursor.long(column: String): Long =
        getColumnIndex(column).let { if (it < 0 || isNull(it)) 0L else getLong(it) }

    /**
     * The value is read as a long and then narrowed, so values past the Int range wrap.
     */
    private fun Cursor.int(column: String): Int = long(column).toInt()
}
