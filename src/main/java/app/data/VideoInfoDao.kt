/*
 * Declares video record storage: saving a whole record, its progress, history or extras by id, and
 * reading one back either blocking or suspending.
 */
package app.data

import com.dorverel.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo

interface VideoInfoDao {
    fun saveVideo(videoInfo: VideoInfo)
    fun saveProgress(id: String, progress: Long)
    fun saveHistory(videoHistoryInfo: VideoHistoryInfo)
    suspend fun getVideoInfoSuspend(id: String): VideoInfo?

    fun getVideoInfo(id: String): VideoInfo?
    fun saveExtras(id: String, extras: Map<String, String>)
}
