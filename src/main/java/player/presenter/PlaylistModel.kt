/*
 * Keeps the video list, current index, loop mode and a shuffled order of path hashes. The index
 * moves by a relative offset, by an absolute index, or by the shuffled next and previous lookups.
 * After each successful move callback.reset runs so the player loads the new video, while a move
 * out of range shows a toast instead. setPlayInfo sets currentParams, and until then canRepeat and
 * hasNext's wrap are false.
 */
package player.presenter

import app.common.CommonEnv
import e.a.a.a.a.c.util.PreferenceStore
import e.a.a.a.a.c.util.RandomPlayList
import e.a.a.a.a.c.util.ToastUtils
import player.presenter.PlaybackStateListener as PlaylistCallback
import app.player.local.VideoInfo2
import player.service.LaunchOptions as PlayerUiParams
import player.cast.QueueHolder
import com.player.ui.R

/**
 * 播放列表数据
 */
class PlaylistModel(val callback: PlaylistCallback, val isFavoriteMode: Boolean) {
    /**
     * The index is not range-checked when it is set. getCurrentVideo returns null whenever it
     * falls outside the list.
     */
    @JvmField var currentIndex = 0
    /**
     * The list starts as QueueHolder's history in favorite mode and as its playlist otherwise.
     * updateVideoList clears and refills this same object in place.
     */
    @JvmField var videoList: MutableList<VideoInfo2> = if (isFavoriteMode) QueueHolder.getInstance().history else QueueHolder.getInstance().playlist
    @JvmField var currentParams: PlayerUiParams.Params? = null
    /**
     * Set to 0 or 1 by setPlayInfo according to the enter flag. Other flags leave it unchanged.
     */
    @JvmField var playMode = 0

    @JvmField var playEnterFlag = 0

    @JvmField var playModeSwitching = false
    /**
     * Read from the "video_loop_mode" preference, with 2 as the default when none is stored.
     */
    @JvmField var cycleMode: Int = PreferenceStore.getInt2("video_loop_mode", 2)
    var folderName = ""
    /**
     * The order is keyed by each path's hashCode, so videos with equal paths share one id.
     */
    var videoIdMap = RandomPlayList()

    /**
     * [params] is expected to be a [PlayerUiParams.Params].
     */
    fun setPlayInfo(params: PlayerUiParams?) {
        // The argument is cast to Params, which throws for any other subtype. Flags 2 and 3 return
        // before currentParams, the index or the shuffled order change.
        if (params == null) return
        val info = params as PlayerUiParams.Params
        playEnterFlag = info.startMode
        // enter flags 2 and 3 keep the current playlist state
        if (playEnterFlag == 2) {
            return
        }
        if (playEnterFlag == 3) {
            return
        }
        playModeSwitching = false
        if (playEnterFlag == 0) {
            playMode = 0
        }
        if (playEnterFlag == 1) {
            playMode = 1
        }
        currentParams = info
        // Example: a position of -1 gives index 0, while a position past the list end is kept and
        // later reads as no current video.
        currentIndex = maxOf(info.position, 0) //避免 -1 处理
        folderName = info.folder
        // The shuffled order is rebuilt from the current list on every accepted entry.
        videoIdMap.shuffle(videoList.map { it.path.hashCode().toLong() }.toMutableList())
    }

    /**
     * Treats its argument as an absolute index. With 3 videos, 3 shows "no next", -1 shows "no
     * previous", and 2 sets the index and resets.
     */
    fun playVideoAt(offset: Int) {
        if (videoList.isEmpty()) return

        val size = videoList.size
        if (offset >= size) {
            ToastUtils.showToast(CommonEnv.getContext().getString(R.string.no_next_video))
            return
        } else if (offset < 0) {
            ToastUtils.showToast(CommonEnv.getContext().getString(R.string.no_previous_video))
            return
        }
        currentIndex = offset
        callback.reset()
    }

    fun seekRelative(offset: Int) {
        if (videoList.isEmpty()) return

        val size = videoList.size
        // Example: currentIndex 4, offset 1, size 5 gives target 5 ≥ size. Unless the list repeats,
        // that shows the "no next video" toast and does not reset.
        var targetIndex = offset + currentIndex
        // A list that repeats goes round from its end to its start.
        if (targetIndex >= size && canRepeat()) targetIndex = 0
        // Example: currentIndex 0 with offset -1 gives -1, which shows "no previous". Only the
        // forward end wraps.
        if (targetIndex >= size) {
            ToastUtils.showToast(CommonEnv.getContext().getString(R.string.no_next_video))
            return
        } else if (targetIndex < 0) {
            ToastUtils.showToast(CommonEnv.getContext().getString(R.string.no_previous_video))
            return
        }
        currentIndex = targetIndex
        callback.reset()
    }

    /**
     * Looks up the shuffled predecessor of the current path's hash and returns the first list
     * index with that hash. It returns -1 when there is no current video or no match.
     */
    fun indexOfCurrent(): Int {
        val currentVideo = getCurrentVideo() ?: return -1
        val key = videoIdMap.getPrePlayId(currentVideo.path.hashCode().toLong())
        videoList.forEachIndexed { i, videoInfo ->
            if (key == videoInfo.path.hashCode().toLong()) return i
        }
        return -1
    }

    /**
     * Shares the object's lock with updateVideoList, so this read never sees the list between
     * clear and addAll.
     */
    @Synchronized
    fun getCurrentVideo(): VideoInfo2? {
        if (videoList.isNotEmpty() && currentIndex < videoList.size && currentIndex >= 0) {
            return videoList[currentIndex]
        }
        return null
    }

    /**
     * currentIndex is left as it was, so a shorter new list can make getCurrentVideo return null.
     */
    @Synchronized
    fun updateVideoList(videoList: MutableList<VideoInfo2>) {
        this.videoList.clear()
        this.videoList.addAll(videoList)
        videoIdMap.shuffle(videoList.map { it.path.hashCode().toLong() }.toMutableList())
    }

    /**
     * Works like indexOfCurrent but uses the shuffled successor.
     */
    fun nextIndex(): Int {
        val currentVideo = getCurrentVideo() ?: return -1
        val key = videoIdMap.getNextPlayId(currentVideo.path.hashCode().toLong())
        videoList.forEachIndexed { i, videoInfo ->
            if (key == videoInfo.path.hashCode().toLong()) return i
        }
        return -1
    }

    /** A next video exists: one follows in the list, or the list repeats. */
    fun hasNext() = canRepeat() || currentIndex + 1 < videoList.size

    /**
     * Example: repeatable params with cycleMode 3 give true. cycleMode 0 or 1, or null params,
     * give false.
     */
    fun canRepeat(): Boolean {
        return currentParams?.let {
            it.repeatable && (cycleMode == 2 || cycleMode == 3)
        } ?: false
    }

    override fun toString(): String {
        return "PlayerModel{" +
                "mCycleState=" + cycleMode +
                ", mCallBack=" + callback +
                ", mCurrPos=" + currentIndex +
                ", mVideoInfos=" + videoList +
                ", mFolderName='" + folderName + '\'' +
                ", mUiParams=" + currentParams +
                ", playMode=" + playMode +
                ", playEnterFlag=" + playEnterFlag +
                ", playModeSwitching=" + playModeSwitching +
                '}'
    }
}
