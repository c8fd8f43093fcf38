/*
 * Stores TranslateContentModel rows keyed by id in translate_content_model, and every call runs on
 * Dispatchers.IO. On write, translateLangMap is turned into JSON with Gson; on read it is parsed
 * back into a map. Inserts and deletes run inside transactions. Besides insert and lookup by id,
 * it counts the rows, deletes one row by id, or deletes the rows with the oldest timestamps.
 */
package app.player.history

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement
import app.util.GsonUtils
import com.dorverel.transfer.feature.player.ui.model.TranslateContentModel
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * TranslateContentDao on the translate_content_model table of PlayerDatabase, off the main thread;
 * the translated lines are kept as JSON.
 */
class TranslateContentDao_Impl(private val db: RoomDatabase) : TranslateContentDao {
    /**
     * Gson needs this full runtime type to rebuild the column as a HashMap of String to
     * List<String>.
     */
    private val mapType = object : TypeToken<HashMap<String, List<String>>>() {}.type

    /**
     * INSERT OR REPLACE means inserting an existing id overwrites that row's map and timestamp.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<TranslateContentModel>(db) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `translate_content_model` (`id`,`translateLangMap`,`timestamp`) VALUES (?,?,?)"

        override fun bind(stmt: SupportSQLiteStatement, value: TranslateContentModel) {
            stmt.bindString(1, value.id)
            stmt.bindString(2, GsonUtils.gson.toJson(value.translateLangMap))
            stmt.bindLong(3, value.timestamp)
        }
    }

    override suspend fun insert(content: TranslateContentModel): Long = withContext(Dispatchers.IO) {
        db.runInTransaction<Long> { insertionAdapter.insertAndReturnId(content) }
    }

    override suspend fun findById(id: String): TranslateContentModel? = withContext(Dispatchers.IO) {
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM translate_content_model WHERE id = ?", 1)
        statement.bindString(1, id)
        val cursor = DBUtil.query(db, statement, false, null)
        try {
            // When no row has that id the result is null; the finally block still closes the
            // cursor.
            if (!cursor.moveToFirst()) return@withContext null
            TranslateContentModel().apply {
                this.id = cursor.getString(cursor.getColumnIndexOrThrow("id"))
                translateLangMap = GsonUtils.gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("translateLangMap")), mapType)
                timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))
            }
        } finally {
            cursor.close()
            statement.release()
        }
    }

    override suspend fun getCount(): Int = withContext(Dispatchers.IO) {
        val statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM translate_content_model", 0)
        val cursor = DBUtil.query(db, statement, false, null)
        try {
            // COUNT(*) gives one row; the 0 covers an empty cursor.
            if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            statement.release()
        }
    }

    override suspend fun deleteById(id: String) = execute("DELETE FROM translate_content_model WHERE id = ?", id)

    /**
     * deleteCount is bound as text to LIMIT, so "5" removes the five rows with the smallest
     * timestamps.
     */
    override suspend fun deleteOldest(deleteCount: String) = execute(
        "DELETE FROM translate_content_model WHERE id IN (SELECT id FROM translate_content_model ORDER BY timestamp ASC LIMIT ?)", deleteCount)

    private suspend fun execute(sql: String, arg: String) = withContext(Dispatchers.IO) {
        // Room's check that no suspending transaction is open on this thread runs before the
        // blocking transaction below.
        db.assertNotSuspendingTransaction()
        val statement = db.compileStatement(sql)
        // use closes the compiled statement after the update, even when the update throws.
        statement.use {
            it.bindString(1, arg)
            db.runInTransaction { it.executeUpdateDelete() }
        }
        // Both delete methods return Unit, not the row count from executeUpdateDelete.
        Unit
    }
}
