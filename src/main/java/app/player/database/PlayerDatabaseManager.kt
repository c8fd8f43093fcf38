package app.player.database

import androidx.room.Room
import app.common.CommonEnv
import app.player.history.LanguageDao
import app.player.history.TranslateContentDao

/** Opens the player database once, on first use, and hands out its DAOs. */
class PlayerDatabaseManager private constructor() {
    private val database = Room.databaseBuilder(CommonEnv.getContext(), PlayerDatabase::class.java, "player.db").build()

    val languageDao: LanguageDao get() = database.languageDao()
    val translateContentDao: TranslateContentDao get() = database.translateContentDao()

    companion object {
        private val holder by lazy { PlayerDatabaseManager() }

        @JvmStatic
        fun getInstance() = holder
    }
}
