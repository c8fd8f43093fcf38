/*
 * Room database for the player's tables: translation languages and cached translations, each
 * reached through its DAO. The schema is version 1 with no exported schema, so changing an entity
 * needs a version bump and a migration.
 */
package app.player.database

import androidx.room.Database
import androidx.room.RoomDatabase
import app.player.history.LanguageDao
import app.player.history.TranslateContentDao
import com.dorverel.transfer.feature.player.ui.model.LanguageModel
import com.dorverel.transfer.feature.player.ui.model.TranslateContentModel

/** The player's own tables: the translation languages used and the cached translations. */
@Database(entities = [LanguageModel::class, TranslateContentModel::class], version = 1, exportSchema = false)
abstract class PlayerDatabase : RoomDatabase() {
    /**
     * Room generates the implementation of both DAO getters.
     */
    abstract fun languageDao(): LanguageDao
    abstract fun translateContentDao(): TranslateContentDao
}
