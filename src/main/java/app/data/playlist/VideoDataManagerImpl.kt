/*
 * A singleton that keeps in-memory LiveData lists of videos in step with the video repository.
 * These lists are all videos, loaded folders, search results, a history-ordered list and
 * playlists. Each write (extras, progress, history, a whole video) goes to
 * MediaRepository.videoInfoRepository first. The changed row is then re-read and handed to
 * updateVideos, which swaps matching entries into every loaded list and posts the result.
 * getVideoInfo fills in playback details the first time a path is read and saves them.
 * getVideoInfoSuspend wraps it on the IO dispatcher with a per-path cache and a running-job check,
 * falling back to scanning the file.
 */
package app.data.playlist

import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import app.data.VideoInfoDao
import app.media.video.VideoRepository as MediaRepository
import app.media.scan.MainHandlerHolder
import app.media.scan2.BaseScanner
import app.media.scan2.VideoScanner
import app.media.util.FileComparator
import app.player.media.util.MediaUtilsKt.isRegularFile
import app.player.media.util.MediaUtilsKt.isValidMediaPath
import app.player.media.util.MediaUtilsKt.loadMediaInfoWithCover as loadAudioWithCover
import app.player.media.util.MediaUtilsKt.splitList
import app.scope.AppScope
import app.common.CommonEnv
import app.util.GsonUtils
import app.common.util.StringUtil
import com.dorverel.transfer.feature.mediadata.database.entity.MultiVideoFolder
import com.dorverel.transfer.feature.mediadata.database.entity.Playlist
import com.dorverel.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo
import com.dorverel.transfer.feature.mediadata.datamanager.impl.SearchVideoListLiveData
import com.dorverel.transfer.feature.mediadata.datamanager.impl.VideoDataInitObserver
import app.util.AppHelper.logDebug
import app.util.AppHelper.logWarnWithThrowable
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.model.RefreshState
import media.model.SortField

/**
 * 视频数据管理
 */
object VideoDataManagerImpl: PlaylistManagerBase<VideoInfo, Any>(), VideoInfoDao {
    /**
     * Exposes the object to Java callers as a static field.
     */
    @JvmField
    val instance: VideoDataManagerImpl = this


    val allVideosLiveData by lazy { MutableLiveData<List<VideoInfo>>() }

    val historyInfoStore by lazy { MutableLiveData<Any>() }

    val pendingLiveData by lazy { MutableLiveData<Any>() }

    val searchVideoList by lazy { SearchVideoListLiveData() }

    /**
     * Keys are folders whose list has been loaded; updateVideos refreshes only folders present
     * here, matched by a video's parentFolder appearing in folderPaths.
     */
    val folderVideoMap by lazy { mutableMapOf<MultiVideoFolder, MutableLiveData<List<VideoInfo>>>() }

    val albumMap by lazy { mutableMapOf<Any, Any>() }

    val videoListLiveData by lazy { MutableLiveData<List<VideoInfo>>() }
    /**
     * Null until saveHistory first builds it from the history map; afterwards it is the
     * history-sorted list that updateVideos pushes into videoListLiveData.
     */
    var allVideos: MutableList<VideoInfo>? = null

    /**
     * observeForever must run on the main thread, so the observer registration is posted to the
     * handler instead of running inside the lazy block, which may first run on a worker coroutine.
     */
    val loadStateLiveData by lazy {
        MutableLiveData<RefreshState>().also { liveData ->
            // The library statistics are reported once, after the first refresh.
            MainHandlerHolder().handler.post { liveData.observeForever(VideoDataInitObserver()) }
        }
    }

    /**
     * The scanner returned to the base class by getSource and used by getVideoInfoSuspend to
     * resolve paths missing from the database.
     */
    val dataSource = VideoScanner()
    override fun getSource(): BaseScanner<VideoInfo, Any> {
        return dataSource
    }

    override fun saveExtras(videoId: String, ext: Map<String, String>) {
        // The copy is taken before launching, so later changes to the caller's map do not alter
        // the JSON that is stored.
        val extForJson = ext.toMutableMap()
        AppScope.getScope().launch {
            val extStr = GsonUtils.gson.toJson(extForJson)
            val count = MediaRepository.videoInfoRepository.updateExt(videoId, extStr)
            // updateExt returns the number of changed rows; a zero count (unknown id) skips the
            // reload and list refresh.
            if(count > 0) {
                MediaRepository.videoInfoRepository.getById(videoId)?.let { updateVideos(it) }
            }
        }
    }

    /**
     * Blocks on database and file I/O. It returns null when the path has no row. Details are
     * loaded only for a regular file whose isLoadDetail is false, and only then is the row written
     * back.
     */
    @WorkerThread
    override fun getVideoInfo(path: String): VideoInfo? {
        val videoInfo = MediaRepository.videoInfoRepository.getByPath(path) ?: return null
        var needUpdateDatabase = false
        val file = File(path)
        val isFile = isRegularFile(file)
        if(isFile) {
            val isLoadDetail = videoInfo.isLoadDetail
            if (!isLoadDetail) {
                var isEncrpypted = false
                // Paths accepted by isValidMediaPath are marked isEncrpypted and read through
                // loadAudioWithCover; a null result returns null without saving anything.
                if (isValidMediaPath(videoInfo.path, CommonEnv.context)) {
                    isEncrpypted = true
                    val m = loadAudioWithCover(videoInfo.path, true, CommonEnv.context)
                        ?: return null
                    val width = m.width
                    val height = m.height
                    videoInfo.width = width
                    videoInfo.height = height
                    videoInfo.mimeType = m.mimeType
                    videoInfo.rotationDegrees = m.rotation
                    // For example, width 1920 and height 1080 give "1920x1080".
                    videoInfo.resolution = "${width}x${height}"
                    videoInfo.durationTime = m.duration
                } else {
                    // Any exception in this branch is logged and swallowed. This includes an
                    // absent width or height failing the !! or a non-numeric value failing toInt.
                    // Fields set before the failure keep their values, and isLoadDetail is still
                    // set to true below.
                    val filePath = videoInfo.path ?: return null
                    val mediaMetadataRetriever = MediaMetadataRetriever()
                    try {
                        mediaMetadataRetriever.setDataSource(CommonEnv.context, Uri.parse(filePath))
                        val time =
                            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        if (time != null)
                            videoInfo.durationTime = time.toLong()
                        val width = mediaMetadataRetriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                        )!!.toInt()
                        videoInfo.width = width
                        val height = mediaMetadataRetriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                        )!!.toInt()
                        videoInfo.height = height
                        videoInfo.resolution = "${width}x${height}"
                        val rotation = mediaMetadataRetriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
                        )
                        if (!StringUtil.isEmpty(rotation))
                            videoInfo.rotationDegrees = rotation!!.toInt()
                    } catch (e: Exception) {
                        logWarnWithThrowable(
                            "xmedia",
                            "selectDetailByPath mediaMetadataRetriever fail",
                            e
                        )
                    } finally {
                        // Runs on success and failure so the retriever's resources are always
                        // released.
                        mediaMetadataRetriever.release()
                    }

                }
                needUpdateDatabase = true
                videoInfo.isEncrpypted = isEncrpypted
                videoInfo.isLoadDetail = true
            }
            logDebug(
                "xmedia",
                "queryVideoInfoByPath isLoadDetail = $isLoadDetail isEncrpypted = ${videoInfo.isEncrpypted}"
            )
        }
        if(needUpdateDatabase) {
            MediaRepository.videoInfoRepository.update(videoInfo)
        }

        return videoInfo
    }

    private val videoInfoCache = ConcurrentHashMap<String, VideoInfo>()
    private val detailLoadingJobs = ConcurrentHashMap<String, Job>()
    /**
     * Lookup order: cache, then wait for any running detail job for the path and check the cache
     * again, then getVideoInfo, then a file scan. The cache entry is removed before returning, so
     * a cached value is served at most once.
     */
    override suspend fun getVideoInfoSuspend(path: String): VideoInfo? {
        val startTime1 = System.currentTimeMillis()
        return withContext(Dispatchers.IO) {
            val videoInfoFromCache = videoInfoCache[path]
            val videoInfo = videoInfoFromCache ?: run {
                detailLoadingJobs[path]?.join()
                videoInfoCache[path]
            }
            val info = videoInfo ?: run {
                val startTime2 = System.currentTimeMillis()

                val localVideo = getVideoInfo(path)
                val video = localVideo ?: run {
                    //查找本地的文件来获取基本信息
                    val newVideo = dataSource.resolveVideo(path, false)
                    if (newVideo != null && !newVideo.parentFolder.isNullOrEmpty()) {
                        val folder = newVideo.parentFolder!!
                        // The folder list refresh is launched and not awaited, so it may finish
                        // after this call returns.
                        AppScope.getScope().launch {
                            FolderListUpdater(mutableSetOf(folder)).updateFolderList()
                        }
                    }
                    if(newVideo != null) {
                        getVideoInfo(path)
                    } else {
                        localVideo
                    }
                }
                val usetime2 = System.currentTimeMillis() - startTime2

                logDebug("xmedia", "selelctOrAddVideoInfoByPath usetime  = ${usetime2}")

                video
            }
            val usetime1 = System.currentTimeMillis() - startTime1
            logDebug("xmedia", "selectDetailByPathCheckCache usetime  = ${usetime1}")

            videoInfoCache.remove(path)

            info
        }
    }

    override fun saveProgress(videoId: String, progress: Long) {
        AppScope.getScope().launch {
            var videoInfo: VideoInfo? = null

            // updateDuration stores the playback position; the row is re-read only when a row
            // actually changed.
            val count = MediaRepository.videoInfoRepository.updateDuration(videoId, progress)
            if(count > 0) {
                videoInfo = MediaRepository.videoInfoRepository.getById(videoId)
            }
            if(videoInfo != null) {
                updateVideos(videoInfo)
            }
        }
    }

    override fun saveHistory(videoHistoryInfo: VideoHistoryInfo) {
        AppScope.getScope().launch {
            // The history row is inserted before the video is read; if the video id has no row,
            // the in-memory lists are left untouched.
            MediaRepository.historyRepository.insert(videoHistoryInfo)
            val videoInfo = MediaRepository.videoInfoRepository.getById(videoHistoryInfo.videoId) ?: return@launch

            // The first call builds the list from the history map. Ids are fetched in chunks of
            // 20, so 45 ids become queries of 20, 20 and 5. Load state is posted as REFRESHING,
            // then DONE around the build.
            if(allVideos == null) {
                loadStateLiveData.postValue(RefreshState.REFRESHING)
                if(MediaRepository.historyMap == null) {
                    MediaRepository.loadHistory()
                }
                val hisList = MediaRepository.historyMap
                val allHistoryIds = hisList?.keys?.toList() ?: emptyList()
                val newAllList = splitList(allHistoryIds, 20).flatMap {
                    MediaRepository.videoInfoRepository.getByIds(*it.toTypedArray())
                }.toMutableList()
                newAllList.sortWith(FileComparator(SortField.HISTORY_TIME, true))

                allVideos = newAllList
                videoListLiveData.postValue(newAllList)
                loadStateLiveData.postValue(RefreshState.DONE)
            }

            val newAllList = allVideos?.toMutableList() ?: mutableListOf()
            // indexOf relies on VideoInfo equality: an existing entry is replaced, otherwise the
            // video is appended. Re-sorting moves it to its new history-time position before
            // updateVideos posts the list.
            val index = newAllList.indexOf(videoInfo)
            if(index >= 0) {
                newAllList[index] = videoInfo
            } else {
                newAllList.add(videoInfo)
            }
            newAllList.sortWith(FileComparator(SortField.HISTORY_TIME, true))

            allVideos = newAllList

            updateVideos(videoInfo)
        }
    }

    override fun saveVideo(videoInfo: VideoInfo) {
        // Runs the update on the calling thread, unlike the other save methods, which launch on
        // AppScope.
        MediaRepository.videoInfoRepository.update(videoInfo)
        updateVideos(videoInfo)
    }

    override fun setPlaylistVideos(playlist: Playlist, fileInfoList: List<VideoInfo>) {
        // Stores a mutable copy, so later changes to fileInfoList do not reach the playlist.
        playlist.videoList = fileInfoList.toMutableList()
    }

    /**
     * Null or empty input is ignored. sample decides whether anything changed and returns the new
     * list. An optional postProcess may replace that list, and a null result from it falls back to
     * the sampled list. postValue lets this run from any thread.
     */
    fun updateLiveData(
        liveData: MutableLiveData<List<VideoInfo>>,
        videoData: List<VideoInfo>?,
        sample: (List<VideoInfo>) -> Pair<Boolean, List<VideoInfo>>,
        postProcess: ((List<VideoInfo>, MutableLiveData<List<VideoInfo>>) -> List<VideoInfo>?)? = null
    ) {
        if(videoData.isNullOrEmpty())
            return

        val (hasChange, newInfo) = sample(videoData)
        if(hasChange) {
            val updateVideos = postProcess?.invoke(newInfo, liveData) ?: newInfo

            liveData.postValue(updateVideos)
        }
    }

    fun updateVideos(vararg videoInfos: VideoInfo) {
        // Only videos carrying a non-empty mediaId cause allVideosLiveData to be refreshed.
        val hasMediaId = videoInfos.any { !it.mediaId.isNullOrEmpty() }
        //更新加载过的文件夹
        val folders = mutableSetOf<MultiVideoFolder>()
        for(videoInfo in videoInfos) {
            for(folder in folderVideoMap.keys) {
                if(folder.folderPaths.contains(videoInfo.parentFolder))
                    folders.add(folder)
            }
        }
        // Replaces each list entry equal to one of videoInfos and reports a change only if at
        // least one was found; videos absent from a list are never added by this step.
        val equalAction: (List<VideoInfo>)->Pair<Boolean, List<VideoInfo>> = {
            var needUpdate = false
            val newInfo = it.toMutableList()
            for(info in videoInfos) {
                val index = newInfo.indexOf(info)
                if(index >= 0) {
                    newInfo[index] = info
                    needUpdate = true
                }
            }
            needUpdate to newInfo
        }
        //所有视频列表同步
        if(hasMediaId) {
            updateLiveData(allVideosLiveData, allVideosLiveData.value?.toMutableList(), equalAction)
        }
        if (folders.isNotEmpty()) {
            for (folder in folders) {
                folderVideoMap[folder]?.let { liveData ->
                    updateLiveData(liveData, liveData.value?.toMutableList(), equalAction)
                }
            }
        }
        if(!searchVideoList.value.isNullOrEmpty()) {
            updateLiveData(searchVideoList, searchVideoList.value?.toMutableList(), equalAction)
        }
        //刷新视频列表
        if(videoListLiveData.value.isNullOrEmpty()) {
            // When the current list is null or empty, it is refreshed only if its size differs
            // from allVideos. For example, a null value with three videos in allVideos differs (3
            // vs null) and posts the list. If both are null, nothing happens.
            if(allVideos?.size != videoListLiveData.value?.size) {
                updateLiveData(videoListLiveData, allVideos, equalAction)
            }
        } else {
            updateLiveData(videoListLiveData, allVideos, equalAction)
        }
        //同步更新歌单
        for(item in playlistMap) {
            updateLiveData(item.value, item.value.value?.toMutableList(), equalAction, PlaylistVideoUpdater(item))
        }
    }
}
