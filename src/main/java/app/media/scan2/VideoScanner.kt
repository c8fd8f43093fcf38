/*
 * Keeps stored video records in step with the file system. Construction builds a folder scanner
 * from the video depth, ignore-count and focus-key settings. Refreshing a folder rebuilds its
 * videos and adds or removes its folder row. Resolving a path returns the stored record or creates
 * one for a local file or URL, and can ask the media store to scan the path. Both methods hold the
 * same lock, so their database reads and writes never interleave.
 */
package app.media.scan2

import media.model.MediaType
import app.media.scan.MediaFolderScanner
import app.media.scan.MediaStoreVideoSource
import app.scope.AppScope
import app.media.util.MediaConfig
import app.media.util.VideoInfoFactory
import app.media.video.VideoRepository
import app.player.media.util.isRegularFile
import com.dorverel.transfer.feature.mediadata.database.entity.VideoFolderInfo
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo
import app.file.FileValidator
import kotlinx.coroutines.launch
import java.io.File

class VideoScanner : BaseScanner<VideoInfo, Any>() {
    val videoStore: MediaFolderScanner
    private val pathResolver = MediaStoreVideoSource()
    private val lock = Any()

    init {
        val maxDepth = MediaConfig.getMaxDepth(MediaType.VIDEO)


        val ignoreCount = MediaConfig.getIgnoreScanDirCount(MediaType.VIDEO)
        // Focus keys are loaded from preferences only while unset on the shared MediaConfig, so
        // later instances reuse the first list.
        if (MediaConfig.focusKeys == null) {
            MediaConfig.focusKeys =
                MediaConfig.loadStringList("key_focus",MediaConfig.defaultFocusKeys)
        }
        videoStore = MediaFolderScanner(
            maxDepth,
            ignoreCount,
            (MediaConfig.focusKeys)!!
        )

    }

    fun refreshFolder(folder: MediaFolderScanner.MediaFileFolder): VideoFolderInfo {
        synchronized(lock) {
            val pathList = listOf(folder)
            val videos = VideoRepository.buildVideos(pathList)
            if (videos.isNotEmpty()) {
                VideoRepository.videoInfoRepository.insert(*(videos.toTypedArray()))
            }
            val folderInfo = VideoRepository.folderInfo(folder)

            val videoFolderInfoDao = VideoRepository.videoFolderInfoDao
            // A folder left with zero videos loses its row; any other count stores the row.
            if (folderInfo.videoCount == 0) {
                videoFolderInfoDao.delete(folderInfo)
            } else {
                videoFolderInfoDao.insert(folderInfo)
            }

            folderInfo.videoInfoList = videos
            return folderInfo
        }
    }

    fun resolveVideo(path: String, notifyDb: Boolean): VideoInfo? {
        synchronized(lock) {
            var videoInfo: VideoInfo? = VideoRepository.videoInfoRepository.getByPath(path)
            if (videoInfo == null) {
                val file = File(path)
                if (file.isRegularFile()) {
                    // Hidden when the file or any of its parent folders is hidden.
                    var currentFile: File? = file
                    // Walks up until a hidden file or folder is found, so a non-null result means
                    // hidden; for /sdcard/.cache/a.mp4 the loop stops at .cache.
                    while (currentFile != null && !currentFile.isHidden) {
                        currentFile = currentFile.parentFile
                    }
                    videoInfo = VideoInfoFactory.createVideoInfo(file, currentFile != null)
                } else if (path.isNotEmpty() && path.startsWith("http://") || path.startsWith("https://") || path.startsWith(
                        "content://"
                    )
                ) {
                    val info = VideoInfo(MediaConfig.randomUuid())
                    info.path = path
                    videoInfo = info
                }
                // Stays null when the path is neither a regular file nor an http, https or content
                // URL; then nothing is stored and null is returned.
                if (videoInfo != null) {
                    VideoRepository.videoInfoRepository.insert(videoInfo)
                }
            }
            // The media-store scan runs even when the record already existed, and its media id
            // update runs on the app scope, outside the lock.
            if (notifyDb && FileValidator.isValid(path)) {
                pathResolver.insertAndScan(path, { item ->
                    if (!item.mediaId.isNullOrEmpty()) {
                        AppScope.getScope().launch {
                            InsertJob(path, item).run()
                        }
                    }
                })
            }
            return videoInfo
        }
    }
}
