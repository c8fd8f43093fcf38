/*
 * Declares writes, paged reads newest first and bulk deletion by id for video_history_info.
 */
package app.media.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorverel.transfer.feature.mediadata.database.entity.VideoHistoryInfo

/**
 * video_history_info, newest play first.
 */
@Dao
interface VideoHistoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg historyVideo: VideoHistoryInfo)

    @Delete
    fun delete(vararg historyVideo: VideoHistoryInfo)

    /**
     * Offset is the number of rows skipped, so page n of size s uses limit s and offset n times s.
     */
    @Query("SELECT * FROM video_history_info ORDER BY play_time DESC LIMIT :limit OFFSET :offset")
    fun getHistoryPage(limit: Int, offset: Int): List<VideoHistoryInfo>

    /**
     * Returns how many rows were removed.
     */
    @Query("DELETE FROM video_history_info WHERE videoId IN (:videoIds)")
    fun deleteByIds(vararg videoIds: String): Int
}
