/*
 * Declares insert and delete for mp3_convert_info; insert replaces a clashing row instead of
 * failing.
 */
package app.media.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.dorverel.transfer.feature.mediadata.database.entity.audio.Mp3ConvertInfo

/**
 * mp3_convert_info: which video an extracted MP3 came from.
 */
@Dao
interface Mp3ConvertInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg convertInfo: Mp3ConvertInfo)

    /**
     * Rows are deleted by audioId alone.
     */
    @Delete
    fun delete(vararg convertInfo: Mp3ConvertInfo)
}
