/*
 * Turns a shared Uri into a file model, or into a plain path string. getFile first picks a MIME
 * type: the content resolver supplies it for content Uris, and MimeTypes derives it from the path
 * for other schemes. The type prefix then selects an image, audio, video or APK projection. The
 * resulting cursor goes to a FileCursorHelper parser, or to MediaFileFactory for APKs. A null or
 * unmatched type falls back to getLocalFile, which reads only the data path and modification time.
 * resolvePath works on its own and never queries for a model, only for a path.
 */
package e.b.a.b.sharefile

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.annotation.WorkerThread
import app.hotspot.FileCursorHelper
import app.util.AppHelper
import app.util.ResourceUtils
import app.client.core.util.file.MediaFileFactory
import e.a.a.a.a.c.util.MimeTypes
import app.volume.DocumentPathResolver
import app.files.model.LocalFile
import com.elvino.transfer.model.BaseFile
import java.io.File

/**
 * Returns null whenever the query yields no cursor (the `?.use` chain short-circuits), the cursor
 * is empty, or, for APK and local lookups, the stored path is blank.
 */
@WorkerThread
fun getFile(uri: Uri): BaseFile? {
    val context = ResourceUtils.getContext()
    val type: String?
    if (uri.scheme == "content") {
        // The map is only used to turn the resolved type back into an extension for the debug log.
        val mimeTypeMap = MimeTypeMap.getSingleton()
        type = ResourceUtils.getContext().contentResolver.getType(uri)
        AppHelper.logDebug("ShareFileUriHelper", "type:$type ,mimeType:${mimeTypeMap.getExtensionFromMimeType(type)}")
    } else {
        // Non-content Uris are treated as paths; a Uri without a path becomes an empty string
        // here.
        val file = File(uri.path ?: "").toString()
        val ext = MimeTypeMap.getFileExtensionFromUrl(file)
        type = MimeTypes.getMimeType(file)
        AppHelper.logDebug("ShareFileUriHelper", "uriPath:$file ,mimeType:$ext ,type:$type")
    }
    // A null type takes the same getLocalFile route as an unrecognised type, so an unknown Uri
    // still gets a path-based lookup.
    return when (type) {
        null -> getLocalFile(context, uri)
        else -> {
            when {
                // Matching is by prefix, so "image/jpeg" and "image/png" both land here.
                type.startsWith("image") -> {
                    context.contentResolver.query(
                        uri, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            arrayOf(
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.MIME_TYPE,
                                MediaStore.Images.Media.DATE_ADDED,
                                MediaStore.Images.Media.DATE_MODIFIED,
                                MediaStore.Images.Media.SIZE,
                                MediaStore.Images.Media.WIDTH,
                                MediaStore.Images.Media.HEIGHT,
                                MediaStore.Images.Media.ORIENTATION,
                            )
                        } else {
                            arrayOf(
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.MIME_TYPE,
                                MediaStore.Images.Media.DATE_ADDED,
                                MediaStore.Images.Media.DATE_MODIFIED,
                                MediaStore.Images.Media.SIZE,
                                MediaStore.Images.Media.WIDTH,
                                MediaStore.Images.Media.HEIGHT,
                            )
                        }, null, null, null
                    )?.use { cursor ->
                        AppHelper.logDebug("ShareFileUriHelper", "getPhotoFile count:${cursor.count}")
                        FileCursorHelper.parsePhotoFile(cursor)
                    }
                }
                type.startsWith("audio") -> {
                    context.contentResolver.query(
                        uri, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            arrayOf(
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.DISPLAY_NAME,
                                MediaStore.Audio.Media.MIME_TYPE,
                                MediaStore.Audio.Media.DATE_ADDED,
                                MediaStore.Audio.Media.DATE_MODIFIED,
                                MediaStore.Audio.Media.SIZE,
                                MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.ALBUM,
                            )
                        } else {
                            arrayOf(
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.DISPLAY_NAME,
                                MediaStore.Audio.Media.MIME_TYPE,
                                MediaStore.Audio.Media.DATE_ADDED,
                                MediaStore.Audio.Media.DATE_MODIFIED,
                                MediaStore.Audio.Media.SIZE,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media.ALBUM,
                            )
                        }, null, null, null
                    )?.use { cursor ->
                        AppHelper.logDebug("ShareFileUriHelper", "getAudioFile count:${cursor.count}")
                        FileCursorHelper.parseAudioFile(cursor)
                    }
                }
                type.startsWith("video") -> {
                    context.contentResolver.query(
                        uri, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            arrayOf(
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.DISPLAY_NAME,
                                MediaStore.Video.Media.MIME_TYPE,
                                MediaStore.Video.Media.DATE_ADDED,
                                MediaStore.Video.Media.DATE_MODIFIED,
                                MediaStore.Video.Media.SIZE,
                                MediaStore.Video.Media.WIDTH,
                                MediaStore.Video.Media.HEIGHT,
                                MediaStore.Video.Media.DURATION,
                            )
                        } else {
                            arrayOf(
                                MediaStore.Video.Media.DATA,
                                MediaStore.Video.Media.DISPLAY_NAME,
                                MediaStore.Video.Media.MIME_TYPE,
                                MediaStore.Video.Media.DATE_ADDED,
                                MediaStore.Video.Media.DATE_MODIFIED,
                                MediaStore.Video.Media.SIZE,
                                MediaStore.Video.Media.WIDTH,
                                MediaStore.Video.Media.HEIGHT,
                            )
                        }, null, null, null
                    )?.use { cursor ->
                        AppHelper.logDebug("ShareFileUriHelper", "getVideoFile count:${cursor.count}")
                        FileCursorHelper.parseVideoFile(cursor)
                    }
                }
                // Only the exact APK MIME type (or one extending it) reaches this branch; other
                // application types fall through to getLocalFile.
                type.startsWith("application/vnd.android.package-archive") -> {
                    context.contentResolver.query(
                        uri, arrayOf(
                            MediaStore.Files.FileColumns.DATA,
                        ), null, null, null
                    )?.use { cursor ->
                        AppHelper.logDebug("ShareFileUriHelper", "getApkFile count:${cursor.count}")
                        // Throws IllegalArgumentException if the provider exposes no DATA column;
                        // nothing here catches it, so it propagates to the caller.
                        val dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                        // Only the first row is used; any further rows are ignored.
                        if (cursor.moveToNext()) {
                            val filePath = cursor.getString(dataIndex) ?: ""
                            AppHelper.logDebug("FileCursorHelper", "getApkFile filePath:$filePath")
                            if (filePath.isNotBlank()) {
                                // The model's name is set to the last path segment, e.g.
                                // "/sdcard/a/b.apk" gives "b.apk".
                                MediaFileFactory.create(filePath, null).also {
                                    it.name = File(filePath).name ?: ""
                                }
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    }
                }
                else -> {
                    getLocalFile(context, uri)
                }
            }
        }
    }
}

/**
 * Never returns null: a null receiver gives "", and every failure path returns the latest value of
 * the string form.
 */
fun Uri?.resolvePath(): String {
    if (this == null) {
        return ""
    }
    // Kept mutable so the catch block returns whatever progress was made, such as a resolved real
    // path or a stripped file path.
    var value = this.toString()
    return try {
        if (value.startsWith("content")) {
            val applicationContext = ResourceUtils.getContext()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // When this yields a non-blank path, value no longer starts with "content" and is
                // returned directly by the when below.
                val realPath: String? = DocumentPathResolver.resolve(applicationContext, Uri.parse(value))
                if (!realPath.isNullOrBlank()) {
                    value = realPath
                }
            }
            when {
                value.startsWith("content") -> {
                    // The query uses the original Uri, which is equivalent here because this
                    // branch runs only when value still equals its string form.
                    applicationContext.contentResolver.query(
                        this, arrayOf(
                            MediaStore.Files.FileColumns.DATA,
                        ), null, null, null
                    )?.use {
                        if (it.moveToFirst()) {
                            // getColumnIndex returns -1 rather than throwing when DATA is absent,
                            // so providers without it fall back to the Uri string.
                            val columnIndex: Int = it.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                            when {
                                columnIndex > -1 -> {
                                    it.getString(columnIndex) ?: value
                                }
                                else -> {
                                    value
                                }
                            }
                        } else {
                            value
                        }
                    } ?: value
                }
                else -> {
                    value
                }
            }
        } else {
            if (value.startsWith("file")) {
                // on failure the path without the scheme is returned
                value = value.replace("file://", "")
                val filePath = Uri.decode(value)
                filePath
            } else {
                if (value.startsWith("/mnt/sdcard")) {
                    // canonicalPath resolves links and "." or ".." segments; it may throw
                    // IOException, which the catch turns into the unchanged value.
                    val filePath = File(value).canonicalPath
                    filePath
                } else {
                    value
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        value
    }
}

/**
 * Reads only the first row's path and modification time; returns null for a null cursor, no rows
 * or a blank path, and throws if either column is missing.
 */
@WorkerThread
fun getLocalFile(context: Context, uri: Uri): LocalFile? {
    context.contentResolver.query(
        uri, arrayOf(
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
        ), null, null, null
    )?.use { cursor ->
        AppHelper.logDebug("ShareFileUriHelper", "getPFile count:${cursor.count}")
        val data = MediaStore.Files.FileColumns.DATA
        val dataIndex = cursor.getColumnIndexOrThrow(data)
        val date = MediaStore.Files.FileColumns.DATE_MODIFIED
        val dateIndex = cursor.getColumnIndexOrThrow(date)
        return if (cursor.moveToNext()) {
            val filePath = cursor.getString(dataIndex) ?: ""
            // DATE_MODIFIED is stored in seconds; e.g. 1500 becomes 1500000 ms for lastModified.
            val updateTime = cursor.getLong(dateIndex) * 1000L
            AppHelper.logDebug("FileCursorHelper", "getPFile filePath:$filePath")
            if (filePath.isBlank()) {
                return null
            }
            LocalFile(null, filePath).also {
                it.lastModified = updateTime
            }
        } else {
            null
        }
    }
    // Reached only when the query returns no cursor, since the use block returns from the function
    // itself.
    return null
}
