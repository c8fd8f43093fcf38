/*
 * Declares the write operations on audio_history_info: insert with replacement, deletion of given
 * rows, and clearing the whole table.
 */
package app.media.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioHistoryInfo

/**
 * audio_history_info, one row per audio with its latest play time.
 */
@Dao
interface HistoryAudioInfoDao {
    /**
     * REPLACE turns an insert that clashes with an existing row into an overwrite of that row
     * instead of an error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg historyInfo: AudioHistoryInfo)

    @Delete
    fun delete(vararg historyInfo: AudioHistoryInfo)

    @Query("DELETE FROM audio_history_info")
    fun deleteAll()
}
