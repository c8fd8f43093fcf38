/*
 * Turns the next row of a MediaStore cursor into an audio, photo or video model; each parser reads
 * the shared columns plus its own media-specific ones. Every parser looks up all column indices
 * first, advances the cursor by exactly one row, and returns null when no row remains or the row's
 * path is blank. Missing names and MIME types are filled in from the path and its extension, and
 * dates are scaled from seconds to milliseconds. Photos lacking both dimensions are measured by
 * decoding only the image header, and columns gated on API 29+ default to zero on older versions.
 */
package app.hotspot

import android.database.Cursor
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.annotation.WorkerThread
import app.util.AppHelper as ApplicationUtils
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.PhotoFile
import com.elvino.transfer.model.VideoFile
import java.io.File

/** 从Cursor提取文件信息(音视频照片)，从_data获取file/name/mime_type等，从MediaStore获取duration或Bitmap获取宽高 */
object FileCursorHelper {

    @WorkerThread
    fun parseAudioFile(cursor: Cursor): AudioFile? {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor's projection lacks
        // a column, so every column listed here must be in the query, including ARTIST and ALBUM.
        val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
        val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
        val mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)
        val createdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)
        val modifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)
        val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)
        val artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)//专辑歌手
        val albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)//专辑名称

        //缺失数据
        val durationColumn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cursor.getColumnIndexOrThrow(
            MediaStore.Audio.Media.DURATION) else 0

        // Below API 29 the duration index stays 0 as a placeholder; it is never read, because the
        // duration read below uses the same version check and leaves duration at 0.
        var audioFile: AudioFile? = null
        // Each call consumes exactly one row, and null comes back both when rows run out and when
        // the row's path is blank, so a null alone does not mean the cursor is exhausted.
        if (cursor.moveToNext()) {
            val filePath: String = cursor.getString(dataColumn) ?: ""//绝对路径filePath
            val fileName = cursor.getString(nameColumn) ?: ""
            // The MIME type falls back from the cursor value to a guess from the display name's
            // extension, then to an empty string; for example, a null column with the name
            // song.mp3 uses MimeTypeMap's entry for mp3.
            val mimeType = cursor.getString(mimeTypeColumn)
                ?: fileName.guessMimeType() ?: ""
            val createDate = cursor.getLong(createdColumn)
            val modifyDate = cursor.getLong(modifiedColumn)
            val size = cursor.getLong(sizeColumn)
            val artist = cursor.getString(artistColumn)
            val album = cursor.getString(albumColumn)

            //缺失数据
            val duration = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cursor.getLong(durationColumn) else 0L

            ApplicationUtils.logDebug("FileCursorHelper","getAudioFile filePath:$filePath")
            if (filePath.isNotBlank()) {
                val bean = AudioFile(filePath)
                audioFile = bean
                // A blank display name falls back to the last path segment, so /sdcard/Music/a.mp3
                // gives a.mp3.
                bean.name = fileName.ifBlank { File(filePath).name }

                bean.mimeType = mimeType
                // DATE_ADDED and DATE_MODIFIED are seconds since the epoch, and multiplying by
                // 1000L in Long arithmetic gives milliseconds, so 1500 becomes 1500000.
                bean.createDate = createDate * 1000L
                bean.modifyDate = modifyDate * 1000L

                bean.size = size
                bean.duration = duration
                bean.artist = artist
                bean.album = album
            }
        }
        return audioFile
    }

    @WorkerThread
    fun parsePhotoFile(cursor: Cursor): PhotoFile? {
        val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
        val mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
        val createdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
        val modifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)
        val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
        val widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)
        val heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)

        //缺失数据
        val orientationColumn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cursor.getColumnIndexOrThrow(
            MediaStore.Images.Media.ORIENTATION) else 0

        if (cursor.moveToNext()) {
            val filePath: String = cursor.getString(dataColumn) ?: ""//绝对路径filePath
            val fileName = cursor.getString(nameColumn) ?: ""
            val mimeType = cursor.getString(mimeTypeColumn)
                ?: fileName.guessMimeType() ?: ""
            val createDate = cursor.getLong(createdColumn)
            val modifyDate = cursor.getLong(modifiedColumn)
            val size = cursor.getLong(sizeColumn)
            val width = cursor.getInt(widthColumn)//此处取出数值为像素
            val height = cursor.getInt(heightColumn)//此处取出数值为像素

            //缺失数据
            val orientationDegrees = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // This is read only on API 29+, matching the index lookup above; earlier versions
                // store 0 without touching column 0.
                cursor.getInt(orientationColumn)
            } else 0

            ApplicationUtils.logDebug("FileCursorHelper","getPhotoFile filePath:$filePath")
            if (filePath.isNotBlank()) {
                val bean = PhotoFile(filePath)
                bean.name = if (fileName.isNotBlank()) fileName else File(filePath).name

                bean.mimeType = mimeType
                bean.createDate = createDate * 1000L
                bean.modifyDate = modifyDate * 1000L

                bean.size = size
                bean.orientation = orientationDegrees
                // The file is decoded only when both dimensions are 0; a row with just one zero
                // dimension keeps its cursor values as they are.
                if (width == 0 && height == 0) {
                    //缺数值时由Bitmap获取
                    val (widthGet, heightGet) = try {
                        // With inJustDecodeBounds set, the decode allocates no pixels and returns
                        // null, so the dimensions are read from the options object and not from
                        // the return value.
                        val option = BitmapFactory.Options()
                        option.inJustDecodeBounds = true//只解析不加载
                        BitmapFactory.decodeFile(filePath, option)
                        option.outWidth to option.outHeight//此处返回数值为像素
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception during the bounds decode leaves both dimensions at 0
                        // instead of failing the whole row.
                        0 to 0
                    }
                    bean.width = widthGet
                    bean.height = heightGet
                } else {
                    bean.width = width
                    bean.height = height
                }
                return bean
            }
        }
        return null
    }

    @WorkerThread
    fun parseVideoFile(cursor: Cursor): VideoFile? {
        val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
        val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
        val mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)
        val createdColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)
        val modifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)
        val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
        val widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)
        val heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)

        //缺失数据
        val durationColumn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cursor.getColumnIndexOrThrow(
            MediaStore.Video.Media.DURATION) else 0

        // Unlike photos, video width and height are stored exactly as the cursor gives them, with
        // no decode fallback, and duration is 0 below API 29.
        if (cursor.moveToNext()) {
            val filePath: String = cursor.getString(dataColumn) ?: ""//绝对路径filePath
            val fileName = cursor.getString(nameColumn) ?: ""
            val mimeType = cursor.getString(mimeTypeColumn)
                ?: fileName.guessMimeType() ?: ""
            val createDate = cursor.getLong(createdColumn)
            val modifyDate = cursor.getLong(modifiedColumn)
            val size = cursor.getLong(sizeColumn)
            val width = cursor.getInt(widthColumn)//此处取出数值为像素
            val height = cursor.getInt(heightColumn)//此处取出数值为像素

            //缺失数据
            val durationMillis = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cursor.getLong(durationColumn) else 0L

            ApplicationUtils.logDebug("FileCursorHelper","getVideoFile filePath:$filePath")
            if (filePath.isNotBlank()) {
                val bean = VideoFile(filePath)
                bean.name = if (fileName.isNotBlank()) fileName else File(filePath).name

                bean.mimeType = mimeType
                bean.createDate = createDate * 1000L
                bean.modifyDate = modifyDate * 1000L

                bean.width = width//此处取出数值为像素
                bean.height = height//此处取出数值为像素
                bean.size = size
                bean.duration = durationMillis
                return bean
            }
        }
        return null
    }

    //获取文件的的mime type
    private fun String.guessMimeType(): String? {
        // lastIndexOf takes the final extension, so clip.final.mp4 gives mp4; dotIndex must be
        // above 0, so a name with no dot, or one starting with a dot such as .nomedia, yields an
        // empty extension.
        val dotIndex = this.lastIndexOf('.')
        val extension = if (dotIndex > 0) {
            this.substring(dotIndex + 1)
        } else ""

        // An empty or null lookup result becomes null, so the caller's elvis chain moves on to the
        // empty-string default.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            .takeIf { it?.isNotEmpty() == true }
    }
}
