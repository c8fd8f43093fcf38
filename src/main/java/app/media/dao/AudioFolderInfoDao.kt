/*
 * A Room DAO for audio folder rows. insert replaces any row with the same primary key; delete and
 * update match rows by that key; deleteAll empties the table.
 */
package app.media.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioFolderInfo

/**
 * audio_folder_info, rows matched by id.
 */
@Dao
interface AudioFolderInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg folderInfo: AudioFolderInfo)

    @Delete
    fun delete(vararg folderInfo: AudioFolderInfo)

    /**
     * Returns how many rows were changed; 0 when none of the given rows exist.
     */
    @Update
    fun update(vararg folderInfo: AudioFolderInfo): Int

    @Query("DELETE FROM audio_folder_info")
    fun deleteAll()
}
