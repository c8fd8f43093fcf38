/*
 * Collects photos, videos and music from MediaFileLoader, along with the apps and documents lying
 * directly in the given folders. It tags each file with a type (0 photo, 1 video, 2 music, 3 app,
 * 4 document) and groups them. loadGroups sits in the companion so pickers can call it without
 * this ViewModel. It does storage and media queries, so FilePickFragment runs it on the IO
 * dispatcher.
 */
package com.elvino.transfer.main.viewmodel

import android.os.Environment
import app.common.FileTypeChecker
import app.common.time.DateFormatter
import app.files.model.LocalFile
import app.media.scan3.MediaFileLoader
import app.util.AppHelper
import app.util.ResourceUtils
import com.elvino.transfer.model.ApkFile
import com.elvino.transfer.model.FileGroup
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.recent.viewmodel.BaseRecentFragmentVM
import java.io.File
import java.util.Locale

/**
 * The recent files of the file-manager home: the device's photos, videos and music (from
 * MediaStore), and the apps and documents in the download and received folders, grouped by
 * folder, type and day, newest group first.
 */
open class RecentFragmentVM : BaseRecentFragmentVM() {

    /**
     * Each call rebuilds every group and then slices, so offset and count index groups, not files:
     * offset 20 with count 10 gives groups 21 to 30.
     */
    override fun onLoadData(offset: Long, desc: Boolean, count: Int): List<FileGroup> =
        loadGroups(null).drop(offset.toInt()).take(count)

    companion object {

        /** The groups of every recent file, or of those in one folder. */
        fun loadGroups(folder: String?): List<FileGroup> {
            val loader = MediaFileLoader(ResourceUtils.getAppContext())
            // Passed to each loader call as the folder with a trailing separator, or as an empty
            // string when no folder is given.
            val prefix = folder?.let { it + File.separator } ?: ""
            val files = ArrayList<Pair<Int, MediaFile>>()
            loader.loadImages(prefix).mapTo(files) { 0 to it }
            loader.loadVideos(prefix).mapTo(files) { 1 to it }
            loader.loadAudios(prefix).mapTo(files) { 2 to it }
            val dirs = if (folder != null) listOf(File(folder)) else listOf(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                File(AppHelper.getSavePath())
            )
            // distinct keeps a folder listed twice from adding its files twice. listFiles gives
            // null for a missing or unreadable folder, which counts as empty. Only the folder's
            // top level is read, since subfolders fail isFile.
            for (file in dirs.distinct().flatMap { it.listFiles()?.toList() ?: emptyList() }) {
                if (!file.isFile) continue
                val mimeType = FileTypeChecker.getMimeType(file.path)
                // Only apps and documents are taken from the folders; every other file is skipped.
                val type = when {
                    FileTypeChecker.isApk(mimeType) -> 3
                    FileTypeChecker.isDocumentMime(mimeType) -> 4
                    else -> continue
                }
                val item = if (type == 3) ApkFile(file.path) else LocalFile(null, file.path)
                item.mimeType = mimeType
                item.size = file.length()
                item.modifyDate = file.lastModified()
                files.add(type to item)
            }
            val groups = LinkedHashMap<String, FileGroup>()
            // Sorting before grouping makes the first file to open a group its newest, so
            // maxTimeInGroup holds the group's latest time, and insertion order puts the newest
            // group first.
            for ((type, file) in files.sortedByDescending { it.second.modifyDate }) {
                val parent = File(file.path).parentFile ?: continue
                val day = DateFormatter.format(file.modifyDate, "yyyy.MM.dd", Locale.ENGLISH)
                // Files of one type in one folder on one day share a group; the same folder on two
                // days, or a video and a song from one day, make separate groups.
                val group = groups.getOrPut("${parent.path}_${type}_$day") {
                    FileGroup().apply {
                        groupName = parent.name
                        groupPath = parent.path
                        groupTime = day
                        fileType = type
                        maxTimeInGroup = file.modifyDate
                    }
                }
                group.fileList.add(file)
            }
            return groups.values.toList()
        }
    }
}
