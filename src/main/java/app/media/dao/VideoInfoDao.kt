/*
 * Declares entity writes, id and path lookups, and single-column updates for video_info.
 */
package app.media.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo

/**
 * video_info. Paths are looked up lower-cased, as the repository passes them.
 */
@Dao
interface VideoInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg videoInfo: VideoInfo)

    /**
     * Returns the count of rows changed; entities whose id has no row add nothing.
     */
    @Update
    fun update(vararg videoInfo: VideoInfo): Int

    @Delete
    fun delete(vararg videoInfo: VideoInfo)

    /**
     * Ids with no row are simply left out of the result.
     */
    @Query("SELECT * FROM video_info WHERE id IN (:ids)")
    fun getByIds(vararg ids: String): List<VideoInfo>

    @Query("SELECT * FROM video_info")
    fun getAll(): List<VideoInfo>

    @Query("SELECT * FROM video_info WHERE id = :id")
    fun getById(id: String): VideoInfo?

    @Query("SELECT * FROM video_info WHERE LOWER(path) = :path")
    fun getByPath(path: String): VideoInfo?

    @Query("SELECT path FROM video_info WHERE LOWER(path) IN (:paths)")
    fun getPathsIn(paths: List<String>): List<String>

    /**
     * Unlike getByPath and getPathsIn, this lower-cases both sides, so the path may be passed in
     * any case.
     */
    @Query("UPDATE video_info SET media_id = :mediaId WHERE LOWER(path) = LOWER(:path)")
    fun updateMediaId(mediaId: String, path: String)

    @Query("UPDATE video_info SET ext = :ext WHERE id = :id")
    fun updateExt(id: String, ext: String): Int

    /**
     * Returns the number of rows changed, zero when no row has that id.
     */
    @Query("UPDATE video_info SET duration_time = :duration WHERE id = :videoId")
    fun updateDuration(videoId: String, duration: Long): Int
}
