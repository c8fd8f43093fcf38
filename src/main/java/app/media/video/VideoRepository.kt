/*
 * Wraps the Room DAOs for videos, folders and play history. Every video read goes through
 * resolveVideos, which checks that each stored local file still exists. A moved file is found
 * again through MediaStore by its mediaId and its row is corrected; rows that cannot be found are
 * deleted. Each returned video gets collection and history data from in-memory caches. The history
 * cache historyMap is shared state: it is loaded lazily, and HistoryRepository keeps it in step
 * with the table on every write.
 */
package app.media.video

import android.database.Cursor
import android.provider.MediaStore
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import app.media.scan.MediaFolderScanner.MediaFileFolder
import app.media.scan.MediaStoreVideoSource
import app.media.util.MediaConfig
import app.media.util.VideoInfoFactory
import app.media.dao.VideoHistoryDao
import app.media.dao.VideoInfoDao
import app.player.media.util.isRegularFile
import app.player.media.util.splitList
import com.dorverel.transfer.feature.mediadata.database.MediaDatabase
import com.dorverel.transfer.feature.mediadata.database.entity.VideoFolderInfo
import com.dorverel.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo
import app.common.CommonEnv
import app.util.AppHelper
import java.io.File
import java.util.Locale

object VideoRepository {
    private val mediaStoreQuery = MediaStoreVideoSource()
    val videoInfoDao = MediaDatabase.databaseInstance.videoInfoDao()
    val videoFolderInfoDao = MediaDatabase.databaseInstance.videoFolderInfoDao()
    private val historyVideoInfoDao = MediaDatabase.databaseInstance.historyVideoInfoDao()
    val videoInfoRepository = VideoInfoRepository()
    val historyRepository = HistoryRepository()

    private val lock = Any()
    /**
     * Stays null until loadHistory runs, which resolveVideos triggers on first use;
     * HistoryRepository edits it only once it is loaded, through the safe call.
     */
    var historyMap: MutableMap<String, VideoHistoryInfo>? = null

    /**
     * Rebuilds the cache from the first 50 rows of getHistoryPage under the lock. It then deletes
     * every row from offset 50 onward, so the table is trimmed to the same 50 entries; that
     * deletion runs outside the lock.
     */
    fun loadHistory() {
        synchronized(lock) {
            historyMap = mutableMapOf<String, VideoHistoryInfo>()
            historyVideoInfoDao.getHistoryPage(50, 0).forEach {
                // Keyed by videoId, so if two rows share a videoId the later one in the page wins.
                historyMap!!.put(it.videoId, it)
            }
        }

        //删除50之后的记录
        historyVideoInfoDao.getHistoryPage(Int.MAX_VALUE, 50)
            .apply { historyVideoInfoDao.delete(*toTypedArray()) }
    }

    /**
     * A null row passes through as null; a single row can also come back null when resolveVideos
     * deletes it as missing.
     */
    private fun resolveVideo(videoInfo: VideoInfo?): VideoInfo? {
        return videoInfo?.let { resolveVideos(listOf(it)).firstOrNull() }
    }

    /**
     * Builds three lists: result holds the videos returned, missScanPaths holds rows deleted at
     * the end, and refIterate holds rows whose path was corrected. The deletes and updates run
     * only after the loop, so missing videos are left out of the returned list.
     */
    private fun resolveVideos(videoList: List<VideoInfo>): List<VideoInfo> {
        val result = mutableListOf<VideoInfo>()
        val missScanPaths = mutableListOf<VideoInfo>()
        val refIterate = mutableListOf<VideoInfo>()

        // Collection refs are loaded lazily too, because every resolved video reads them below.
        if (PlaylistManager.collectionRefs == null) {
            PlaylistManager.loadCollectionRefs()
        }

        if (historyMap == null) {
            loadHistory()
        }

        videoList.forEach {
            val file = File(it.path ?: "")
            val path = it.path

            //content类型
            if (path.isNullOrEmpty() || !path.startsWith("content://")) {
                //网络视频
                val isNetwork = !path.isNullOrEmpty() &&
                        (path.startsWith("http://") || path.startsWith("https://"))
                if (!isNetwork && !file.isRegularFile()) {
                    //检查是否被移动
                    val mediaId = it.mediaId
                    // Without a mediaId the record cannot be looked up in MediaStore, so it is
                    // dropped.
                    if (mediaId.isNullOrEmpty()) {
                        missScanPaths.add(it)
                        return@forEach
                    }

                    val absolutePath = it.path ?: ""
                    var mediaVideo: MediaStoreVideoSource.MediaVideoData? = null
                    var cursor: Cursor? = null
                    try {
                        // Queries the MediaStore content URI chosen for the old path, filtered by
                        // _ID, so a file that was moved but kept its media id is still matched.
                        cursor = CommonEnv.context.applicationContext.contentResolver.query(
                            mediaStoreQuery.getContentUriForPath(absolutePath),
                            null,
                            MediaStore.Video.Media._ID + " = ?",
                            arrayOf(mediaId),
                            null
                        )
                        if (cursor != null) {
                            val temp = mediaStoreQuery.readVideos(cursor)
                            if (temp.isNotEmpty()) {
                                mediaVideo = temp[0]
                            }
                        }
                    } catch (e: Exception) {
                        // A failing query is only logged; mediaVideo stays null, so the record is
                        // dropped below.
                        AppHelper.logWarn("xmedia", "$e")
                    } finally {
                        cursor?.close()
                    }

                    //没找到 或 路径一样则拉黑
                    if (mediaVideo == null || mediaVideo.path == it.path) {
                        missScanPaths.add(it)
                        return@forEach
                    }

                    //修正一下
                    val exist = videoInfoDao.getByPath(mediaVideo.path)
                    it.path = mediaVideo.path
                    it.parentFolder = File(mediaVideo.path).parentFile.absolutePath
                    // The title is the last path segment, for example "/sdcard/Movies/a.mp4" gives
                    // "a.mp4"; a path without a slash is used whole.
                    it.title = if(mediaVideo.path.isNotEmpty() && mediaVideo.path.contains("/")) mediaVideo.path.substring(mediaVideo.path.lastIndexOf("/") + 1) else mediaVideo.path

                    refIterate.add(it)

                    if (exist != null) {
                        missScanPaths.add(exist)
                    }
                }
            }

            // Reached by network, content, existing and relocated videos alike, so each returned
            // video carries its collection id and history entry, or null.
            val cId = PlaylistManager.collectionRefs?.get(it.id)
            it.collectionInfo = cId
            it.historyInfo = historyMap!![it.id]
            result.add(it)
        }

        if (missScanPaths.size > 0) {
            // Goes through VideoInfoRepository.delete rather than the DAO, so collection refs and
            // history rows of the missing videos are cleared too.
            videoInfoRepository.delete(*missScanPaths.toTypedArray())
        }

        if (refIterate.size > 0) {
            videoInfoDao.update(*refIterate.toTypedArray())
        }
        return result
    }

    /**
     * For each folder, queries its files in chunks of 20 against the stored paths, compared in
     * lower case. Only files not yet stored become new VideoInfo objects, marked with the folder's
     * hidden flag. For example, a chunk of 20 with 3 already stored yields 17 new items.
     */
    fun buildVideos(mediaFolderList: List<MediaFileFolder>): List<VideoInfo> {
        val videoList = mutableListOf<VideoInfo>()
        mediaFolderList.forEach { folder ->
            val finalList = mutableListOf<File>()
            val finalList1 = mutableListOf<File>()
            folder.mediaFiles.splitList(20).forEach { files ->
                //防止过滤所有，没有数据
                val existList =
                    videoInfoDao.getPathsIn(files.map { it.absolutePath.lowercase(Locale.ENGLISH) })
                // No file of this chunk is stored yet, so the whole chunk is kept without
                // comparing file by file.
                if (existList.isEmpty()) {
                    finalList.addAll(files)
                    return@forEach
                }
                files.forEach {
                    val item =
                        existList.firstOrNull { ar -> ar.lowercase(Locale.ENGLISH) == (it.absolutePath.lowercase(Locale.ENGLISH)) }
                    if (item == null) {
                        finalList.add(it)
                    } else {
                        finalList1.add(it)
                    }
                }
            }
            val videoInfo = finalList.map {
                VideoInfoFactory.createVideoInfo(it, folder.isHidden)
            }
            videoList.addAll(videoInfo)
        }
        return videoList
    }

    /**
     * Finds the stored folder row whose LOWER(path) equals the lower-cased folder path. If one
     * exists, its id is kept and its videoCount is set to the current file count. Otherwise a new
     * object gets a random id and the path in its original case. Nothing is written to the
     * database here.
     */
    fun folderInfo(mediaFolder: MediaFileFolder): VideoFolderInfo {
        val path = mediaFolder.folder.absolutePath.lowercase(Locale.ENGLISH)
        var folderInfo: VideoFolderInfo? = null
        // Look up the stored folder by its lower-cased path
        val db = MediaDatabase.databaseInstance
        val query = RoomSQLiteQuery.acquire("SELECT * FROM video_folder_info WHERE LOWER(path) =(?)", 1)
        query.bindString(1, path)
        db.assertNotSuspendingTransaction()
        val cursor = DBUtil.query(db, query, false, null)
        try {
            val idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id")
            val videoCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video_count")
            val pathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "path")
            if (cursor.moveToFirst()) {
                folderInfo = VideoFolderInfo(cursor.getString(idIndex), cursor.getInt(videoCountIndex))
                folderInfo.path = cursor.getString(pathIndex)
            }
        } finally {
            cursor.close()
            // Returns the pooled query object only after the cursor is closed, in finally, so it
            // is released even when a column lookup throws.
            query.release()
        }
        if (folderInfo == null) {
            folderInfo =
                VideoFolderInfo(MediaConfig.instance.randomUuid(), mediaFolder.mediaFiles.size)
            folderInfo.path = mediaFolder.folder.absolutePath
        } else {
            folderInfo.videoCount = mediaFolder.mediaFiles.size
        }

        return folderInfo
    }

    /**
     * Writes pass straight to videoInfoDao; the get methods run their rows through resolveVideos,
     * so callers receive only videos that still resolve, with collection and history data
     * attached.
     */
    class VideoInfoRepository: VideoInfoDao {
        override fun insert(vararg videoInfo: VideoInfo) {
            videoInfoDao.insert(*videoInfo)
        }

        override fun update(vararg videoInfo: VideoInfo): Int {
            return videoInfoDao.update(*videoInfo)
        }

        /**
         * Clears collection refs and history rows for the ids in chunks of 20 before deleting the
         * video rows themselves.
         */
        override fun delete(vararg videoInfo: VideoInfo) {
            val ids = videoInfo.map { it.id }
            ids.splitList(20).forEach { list ->
                list.toTypedArray().apply {
                    forEach {
                        PlaylistManager.collectionRefs?.remove(it)
                    }
                    historyVideoInfoDao.deleteByIds(*this)
                }
            }
            videoInfoDao.delete(*videoInfo)
        }

        override fun getByIds(vararg ids: String): List<VideoInfo> {
            return resolveVideos(videoInfoDao.getByIds(*ids))
        }

        override fun getAll(): List<VideoInfo> {
            return resolveVideos(videoInfoDao.getAll())
        }

        override fun getById(id: String): VideoInfo? {
            return resolveVideo(videoInfoDao.getById(id))
        }

        override fun getByPath(path: String): VideoInfo? {
            // Lower-cases the path with Locale.ENGLISH before the DAO lookup.
            return resolveVideo(videoInfoDao.getByPath(path.lowercase(Locale.ENGLISH)))
        }

        override fun getPathsIn(paths: List<String>): List<String> {
            //此处无需过滤缺失
            return videoInfoDao.getPathsIn(paths)
        }

        override fun updateMediaId(mediaId: String, path: String) {
            videoInfoDao.updateMediaId(mediaId, path)
        }

        override fun updateExt(id: String, ext: String): Int {
            return videoInfoDao.updateExt(id, ext)
        }

        override fun updateDuration(videoId: String, duration: Long): Int {
            return videoInfoDao.updateDuration(videoId, duration)
        }
    }

    /**
     * Each write updates historyMap, when it is loaded, before the table, so later resolveVideos
     * calls see the change; getHistoryPage reads the table directly, bypassing the cache.
     */
    class HistoryRepository: VideoHistoryDao {
        override fun insert(vararg historyVideo: VideoHistoryInfo) {
            historyVideo.forEach {
                historyMap?.put(it.videoId, it)
            }

            historyVideoInfoDao.insert(*historyVideo)
        }

        override fun delete(vararg historyVideo: VideoHistoryInfo) {
            historyVideo.forEach {
                historyMap?.remove(it.videoId)
            }

            historyVideoInfoDao.delete(*historyVideo)
        }

        override fun getHistoryPage(limit: Int, offset: Int): List<VideoHistoryInfo> {
            return historyVideoInfoDao.getHistoryPage(limit, offset)
        }

        override fun deleteByIds(vararg videoIds: String): Int {
            videoIds.forEach {
                historyMap?.remove(it)
            }

            return historyVideoInfoDao.deleteByIds(*videoIds)
        }
    }
}
