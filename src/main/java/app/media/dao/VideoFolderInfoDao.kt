/*
 * Declares insert with replacement, deletion of given folders and a full read of
 * video_folder_info.
 */
package app.media.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorverel.transfer.feature.mediadata.database.entity.VideoFolderInfo

/**
 * video_folder_info: the scanned folders and their video counts.
 */
@Dao
interface VideoFolderInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg folderInfo: VideoFolderInfo)

    @Delete
    fun delete(vararg folderInfo: VideoFolderInfo)

    /**
     * Returns every folder row, or an empty list when the table is empty.
     */
    @Query("SELECT * FROM video_folder_info")
    fun getAll(): List<VideoFolderInfo>
}
