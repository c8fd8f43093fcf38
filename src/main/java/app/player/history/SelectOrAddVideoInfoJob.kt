/*
 * Looks up a stored video by path. If one is found and the incoming info is usable, the player's
 * title, audio, duration, thumbnail, audio track and extras are merged into it, and its history
 * and the video itself are saved. The callback then runs on the main dispatcher with the converted
 * stored video, or null when nothing matched.
 */
package app.player.history

import app.data.playlist.VideoDataManagerImpl
import app.player.local.VideoInfo2
import app.player.core.model.PlayerVideoInfo as PlayerVideo
import app.player.media.util.toPlayerVideo
import app.util.GsonUtils
import com.dorverel.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 处理播放器的视频信息存储
suspend fun selelctOrAddVideoInfo(
    playerVideoInfo: VideoInfo2,
    callback: (PlayerVideo?) -> Unit,
) {
    val videoInfo = VideoDataManagerImpl.instance.getVideoInfoSuspend(playerVideoInfo.path ?: "")
    if (videoInfo != null) {
        // 视频已经被存储过了
        if (playerVideoInfo.isUsable()) {
            // 更新视频信息
            videoInfo.title = playerVideoInfo.title
            videoInfo.audioPath = playerVideoInfo.audioPath
            // A length of 0 is one the caller doesn't know (a file list's video): the stored one stays.
            if (playerVideoInfo.duration > 0) videoInfo.durationTime = playerVideoInfo.duration
            videoInfo.thumbnailPath = playerVideoInfo.thumbnailPath
            // Created on demand so the audio track id set below has a record to go into.
            if (videoInfo.historyInfo == null) {
                videoInfo.historyInfo = VideoHistoryInfo(videoInfo.id)
            }
            videoInfo.historyInfo!!.apply {
                this.audioTrackId = playerVideoInfo.audioTrackId
            }
            videoInfo.extMapInfo["key_ext_referrer"] = playerVideoInfo.referrer
            videoInfo.extMapInfo["key_ext_site_info"] = GsonUtils.toJson(playerVideoInfo.siteInfo)
            videoInfo.extMapInfo["key_ext_Header"] = playerVideoInfo.header
            videoInfo.extMapInfo["key_ext_parseFid"] = playerVideoInfo.parseFid
            videoInfo.extMapInfo["key_ext_pageUrl"] = playerVideoInfo.pageUrl
            // Normal speed 1.0 is not written, so any earlier stored speed is kept; a speed of 1.5
            // is stored as "1.5".
            if (playerVideoInfo.playSpeed != 1f) {
                videoInfo.extMapInfo["key_ext_play_speed"] = playerVideoInfo.playSpeed.toString()
            }
            // Hands the edited map back to the entity before it is saved.
            videoInfo.putExtMapInfo(videoInfo.extMapInfo)
            // History is saved before the video row, and both use the found video's id.
            VideoDataManagerImpl.instance.saveHistory(videoInfo.historyInfo!!)
            VideoDataManagerImpl.instance.saveVideo(videoInfo)
        }
    }
    // Runs even when nothing was found, giving null; an unusable input still returns the stored
    // video unchanged.
    withContext(Dispatchers.Main) {
        callback(videoInfo?.toPlayerVideo())
    }
}
