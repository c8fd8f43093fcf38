/*
 * Saves a player's current video state away from the caller's thread. updatePlayerVideo launches
 * on a one-thread dispatcher and copies a VideoInfo2 into a fresh VideoInfo. It then stores that
 * entity's history, extras and duration through VideoDataManagerImpl. Because the pool has a
 * single thread, queued updates run one at a time in launch order.
 */
package app.player.history

import app.data.playlist.VideoDataManagerImpl
import app.player.local.VideoInfo2
import app.util.GsonUtils
import com.dorverel.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

object PlayerVideoDataController {

    /**
     * One thread only, so launched updates run one after another instead of racing on the same
     * video's rows.
     */
    @JvmField
    val ioDispatcher = Executors.newFixedThreadPool(1, Executors.defaultThreadFactory())
        .asCoroutineDispatcher()

    /**
     * 在IO线程更新 PlayerVideo 信息
     */
    fun updatePlayerVideo(videoInfo: VideoInfo2) =
        GlobalScope.launch(ioDispatcher) {
            val dataManager = VideoDataManagerImpl.instance
            val newVideoInfo = VideoInfo("").apply {
                // With no id from the caller, the id is looked up by path; if no stored video
                // matches, id keeps the value given by the constructor.
                if (videoInfo.id.isNullOrEmpty()) {
                    if (!videoInfo.path.isNullOrEmpty()) {
                        dataManager.getVideoInfo(videoInfo.path!!)?.let {
                            this.id = it.id
                        }
                    } else {
                        // The caller gave neither id nor path, so the id is taken from the caller
                        // as it is, with null turned into empty text.
                        this.id = videoInfo.id ?: ""
                    }
                } else {
                    this.id = videoInfo.id ?: ""
                }
                this.audioPath = videoInfo.audioPath
                this.durationTime = videoInfo.duration
                // History is keyed by the id settled above, so it has to be built after the id
                // branches.
                this.historyInfo = VideoHistoryInfo(
                    this.id,
                    videoInfo.position,
                    videoInfo.lastPlayTime,
                    videoInfo.externalSubtitle,
                    videoInfo.subtitleOffset,
                    videoInfo.subtitleTextSize,
                    videoInfo.subtitleTextColor,
                    videoInfo.videoMode,
                    videoInfo.decoderType,
                    videoInfo.subtitleTrack,
                    videoInfo.audioTrackId
                )
                this.path = videoInfo.path
                // Clears the icon on the caller's own site info before serializing, which keeps it
                // out of the stored JSON; the caller sees the change too.
                videoInfo.siteInfo?.icon = null
                // These puts are skipped when extMapInfo is null.
                this.extMapInfo?.put("key_ext_site_info", GsonUtils.toJson(videoInfo.siteInfo))
                this.extMapInfo?.put("key_ext_referrer", videoInfo.referrer)
                this.extMapInfo?.put("key_ext_pageUrl", videoInfo.pageUrl)
                this.extMapInfo?.put("key_ext_parseFid", videoInfo.parseFid)
                this.extMapInfo?.put("key_ext_Header", videoInfo.header)
                this.extMapInfo?.put("key_ext_play_speed", videoInfo.playSpeed.toString())
            }
            // Three separate writes under the same id: history first, then extras, then duration
            // as progress.
            newVideoInfo.historyInfo?.let { dataManager.saveHistory(it) }
            dataManager.saveExtras(newVideoInfo.id, newVideoInfo.extMapInfo)
            dataManager.saveProgress(newVideoInfo.id, newVideoInfo.durationTime)
        }

}
