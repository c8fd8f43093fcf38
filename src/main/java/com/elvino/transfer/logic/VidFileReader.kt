package com.elvino.transfer.logic

import android.content.Context
import android.net.Uri
import app.common.FileTypeChecker
import app.common.time.DateFormatter
import app.media.scan3.PullUpManager
import com.elvino.transfer.model.AudioFile
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.VideoFile
import java.io.File
import java.util.Locale

/**
 * Reads the companion video app's files through its content provider: a row per file, with the
 * file's path in the `_data` column. Videos (file type 1) and music (2) that are on the storage
 * are grouped by day and type, newest first; file type -1 takes both.
 */
class VidFileReader {

    fun getVmFileList(context: Context, path: String?, fileType: Int): List<FileGroup> =
        readGroups(context, path, fileType)

    /** The groups from offset on, at most count of them; desc false lists the oldest first. */
    @Suppress("UNUSED_PARAMETER")
    fun getVmFileGroupList(context: Context, path: String, offset: Long, desc: Boolean, count: Int, mode: Int, fileType: Int): List<FileGroup> {
        val groups = readGroups(context, path, fileType)
        return (if (desc) groups else groups.reversed()).drop(offset.toInt()).take(count)
    }

    private fun readGroups(context: Context, path: String?, fileType: Int): List<FileGroup> {
        val files = ArrayList<MediaFile>()
        val uri = Uri.parse("content://" + PullUpManager.providerAuthority + "/" + (path ?: ""))
        try {
            context.contentResolver.query(uri, arrayOf("_data"), null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val file = File(cursor.getString(0) ?: continue)
                    if (!file.isFile) continue
                    val mimeType = FileTypeChecker.getMimeType(file.path)
                    val mediaFile = when {
                        FileTypeChecker.isVideo(mimeType) && fileType != 2 -> VideoFile(file.path)
                        FileTypeChecker.isAudio(mimeType) && fileType != 1 -> AudioFile(file.path)
                        else -> continue
                    }
                    mediaFile.mimeType = mimeType
                    mediaFile.size = file.length()
                    mediaFile.modifyDate = file.lastModified()
                    files.add(mediaFile)
                }
            }
        } catch (e: Exception) {
            // No provider, or it refused the query: nothing to list.
        }
        files.sortByDescending { it.modifyDate }
        val groups = LinkedHashMap<String, FileGroup>()
        for (file in files) {
            val type = if (file is VideoFile) 1 else 2
            val day = DateFormatter.format(file.modifyDate, "yyyy.MM.dd", Locale.ENGLISH)
            val group = groups.getOrPut("${day}_$type") {
                FileGroup().apply {
                    groupTime = day
                    groupName = day
                    groupPath = File(file.path).parent ?: ""
                    this.fileType = type
                    maxTimeInGroup = file.modifyDate
                }
            }
            group.fileList.add(file)
        }
        return groups.values.toList()
    }
}
