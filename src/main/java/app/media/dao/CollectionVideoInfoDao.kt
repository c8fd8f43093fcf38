package app.media.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorverel.transfer.feature.mediadata.database.entity.VideoCollectionInfo

/**
 * The old favorites table, read once and emptied when it moves into the favorites playlist.
 */
@Dao
interface CollectionVideoInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg collectionInfo: VideoCollectionInfo)

    @Delete
    fun delete(vararg collectionInfo: VideoCollectionInfo)

    @Query("SELECT * FROM video_collection_info")
    fun getAll(): List<VideoCollectionInfo>

    @Query("Delete FROM video_collection_info")
    fun deleteAll()
}
