/*
 * Room data access for translate_content_model rows keyed by id. It covers replacing inserts,
 * lookup, a row count, single deletes and trimming of the oldest rows by timestamp.
 */
package app.player.history

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorverel.transfer.feature.player.ui.model.TranslateContentModel

@Dao
interface TranslateContentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(content: TranslateContentModel): Long

    @Query("SELECT * FROM translate_content_model WHERE id = :id")
    suspend fun findById(id: String): TranslateContentModel?

    @Query("SELECT COUNT(*) FROM translate_content_model")
    suspend fun getCount(): Int

    @Query("DELETE FROM translate_content_model WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Removes the deleteCount rows with the smallest timestamps; together with getCount this lets
     * callers keep the table at a chosen size.
     */
    @Query("DELETE FROM translate_content_model WHERE id IN (SELECT id FROM translate_content_model ORDER BY timestamp ASC LIMIT :deleteCount)")
    suspend fun deleteOldest(deleteCount: String)
}
