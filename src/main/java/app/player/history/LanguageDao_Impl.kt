/*
 * Reads and writes LanguageModel rows of translate_language_model through Room, and every call
 * switches to Dispatchers.IO. insert runs inside a transaction and replaces any row with the same
 * languageCode. Both reads go through query, which binds its string arguments in order and maps
 * each cursor row to a LanguageModel.
 */
package app.player.history

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement
import com.dorverel.transfer.feature.player.ui.model.LanguageModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** LanguageDao on the translate_language_model table of PlayerDatabase, off the main thread. */
class LanguageDao_Impl(private val db: RoomDatabase) : LanguageDao {
    /**
     * bind fills the four placeholders in column order. Because the statement is INSERT OR
     * REPLACE, inserting an existing languageCode overwrites that row.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<LanguageModel>(db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `translate_language_model` (`languageCode`,`languageName`,`languageNameCN`,`timestamp`) VALUES (?,?,?,?)"

        override fun bind(stmt: SupportSQLiteStatement, value: LanguageModel) {
            stmt.bindString(1, value.languageCode)
            stmt.bindString(2, value.languageName)
            stmt.bindString(3, value.languageNameCN)
            stmt.bindLong(4, value.timestamp)
        }
    }

    override suspend fun insert(language: LanguageModel): Long = withContext(Dispatchers.IO) {
        // insertAndReturnId returns the SQLite rowid of the row just written.
        db.runInTransaction<Long> { insertionAdapter.insertAndReturnId(language) }
    }

    /**
     * languageCode is the primary key, so at most one row matches; the result is null when none
     * does.
     */
    override suspend fun findByLanguageCode(languageCode: String): LanguageModel? =
        query("SELECT * FROM translate_language_model WHERE languageCode = ?", languageCode).firstOrNull()

    /**
     * Newest rows come first, ordered by timestamp.
     */
    override suspend fun getAllLanguages(): List<LanguageModel> =
        query("SELECT * FROM translate_language_model ORDER BY timestamp DESC")

    private suspend fun query(sql: String, vararg args: String): List<LanguageModel> = withContext(Dispatchers.IO) {
        // The statement is sized to the argument count. SQLite counts parameters from 1, so
        // findByLanguageCode's single argument binds at index 1.
        val statement = RoomSQLiteQuery.acquire(sql, args.size)
        args.forEachIndexed { index, arg -> statement.bindString(index + 1, arg) }
        val cursor: Cursor = DBUtil.query(db, statement, false, null)
        try {
            val list = ArrayList<LanguageModel>()
            while (cursor.moveToNext()) {
                list.add(LanguageModel(
                    cursor.getString(cursor.getColumnIndexOrThrow("languageCode")),
                    cursor.getString(cursor.getColumnIndexOrThrow("languageName")),
                    cursor.getString(cursor.getColumnIndexOrThrow("languageNameCN")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))
                ))
            }
            list
        } finally {
            // The cursor is closed and the statement released even when mapping throws, for
            // example when getColumnIndexOrThrow finds no such column.
            cursor.close()
            statement.release()
        }
    }
}
