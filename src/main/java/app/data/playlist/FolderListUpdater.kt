/*
 * Rescans a set of folder paths for video, stores each scan result through the video data source
 * and sends one analytics event per folder. It then reloads every stored video folder and posts
 * the list to the pending LiveData. Scanning runs once per existing path, and an IOException on
 * one path is logged without stopping the others. Before posting, folders under any configured
 * no-media path are dropped unless that setting is turned off.
 */
package app.data.playlist

import app.analytics.AnalyticsEvent
import media.model.MediaType
import unnamed.FilteredFileFilter
import app.media.util.MediaConfig
import app.media.video.VideoRepository
import app.util.AppHelper
import com.dorverel.transfer.feature.mediadata.database.entity.VideoFolderInfo
import java.io.File
import java.io.IOException

class FolderListUpdater(
    private val pathList: MutableSet<String>?,
) {

    fun updateFolderList() {
        // A null or empty set returns here, before the folder list is reloaded or posted.
        if (pathList.isNullOrEmpty()) {
            return
        }
        val videoDataSource = VideoDataManagerImpl.dataSource
        for (path in pathList) {
            val file = File(path)
            // Paths that no longer exist are skipped without logging.
            if (file.exists()) {
                val loadStartTime = System.currentTimeMillis()
                try {
                    AppHelper.logDebug("xmedia", "loadFolderVideoToDb loadFolderVideoToDb folderPath = $path  recursive = false")
                    // 是否忽略隐藏文件
                    val fileType = MediaType.VIDEO
                    val preferences = MediaConfig.instance.getPreferences()
                    // fileType is fixed to VIDEO, so the video key is the one read, and it
                    // defaults to true when never set.
                    val ignoreHideFileKey =
                        if (fileType == MediaType.VIDEO) "key_is_ignore_hide_file" else "key_is_ignore_hide_file_audio"
                    val ignoreHideFile = preferences.getBoolean(ignoreHideFileKey, true)

                    val allSubFolder = mutableListOf<VideoFolderInfo>()
                    allSubFolder.add(
                        videoDataSource.refreshFolder(
                            videoDataSource.videoStore.scan(File(path), FilteredFileFilter(1, null, ignoreHideFile))
                        )
                    )
                    // Only one folder is ever added, so totalSize is that folder's video count, or
                    // 0 when its list is null.
                    var totalSize = 0
                    allSubFolder.forEach {
                        totalSize += it.videoInfoList?.size ?: 0
                    }
                    // 埋点
                    (AppHelper.getServiceConfig("xmedia_data_to_db") as AnalyticsEvent).apply {
                        this.put("act", "folder")
                        this.put("source_path", path)
                        // used_time is in milliseconds and covers the scan, the database refresh
                        // and the counting.
                        this.put("used_time", (System.currentTimeMillis() - loadStartTime).toString())
                        this.put("type", "video")
                        this.put("count", totalSize.toString())
                        this.params.putAll(MediaConfig.instance.getCommonMediaReportParams())
                        send()
                    }
                } catch (e: IOException) {
                    AppHelper.logWarnWithThrowable("xmedia", "loadFolderVideoToDb error ", e)
                }

            }
        }

        val liveData = VideoDataManagerImpl.pendingLiveData
        val noMediaPaths = MediaConfig.instance.loadStringList("key_no_media_path", null)
        var allFolder =
            VideoRepository.videoFolderInfoDao.getAll()
        val mediaType = MediaType.VIDEO
        val preferences = MediaConfig.instance.getPreferences()
        val ignoreNoMediaKey =
            if (mediaType == MediaType.VIDEO) "key_ignore_no_media_video" else "key_ignore_no_media_audio"
        if (preferences.getBoolean(ignoreNoMediaKey, true)) {
            val filterList = mutableListOf<VideoFolderInfo>()
            for (folder in allFolder) {

                // 过滤位于 no media 路径下的文件夹
                val isContained = noMediaPaths.firstOrNull { noMedia ->
                    folder.path?.let { p ->
                        p == noMedia || p.startsWith(noMedia.trimEnd(File.separatorChar) + File.separator)
                    } == true
                } != null
                if (!isContained) {
                    filterList.add(folder)
                }
            }
            allFolder = filterList
        }
        AppHelper.logDebug(
            "xmedia", "queryAllFolderList    allFolder.size = ${allFolder.size}"
        )
        // postValue can be called off the main thread. If it is called again before delivery,
        // observers see only the last list.
        liveData.postValue(allFolder)
    }
}
