/*
 * Room data access for the translate_language_model table: an insert replaces any row with a
 * clashing key, lookups go by languageCode, and the full list is returned newest timestamp first.
 */
package app.player.history

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorverel.transfer.feature.player.ui.model.LanguageModel

@Dao
interface LanguageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(language: LanguageModel): Long

    @Query("SELECT * FROM translate_language_model WHERE languageCode = :languageCode")
    suspend fun findByLanguageCode(languageCode: String): LanguageModel?

    @Query("SELECT * FROM translate_language_model ORDER BY timestamp DESC")
    suspend fun getAllLanguages(): List<LanguageModel>
}
