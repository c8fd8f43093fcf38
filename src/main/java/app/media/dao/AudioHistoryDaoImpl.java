/*
 * Room data access for the audio_history_info table, which stores an audioId and a play_time per
 * row. It offers batch insert, batch delete by audioId and a full clear, with no update method, so
 * entries change only by being inserted again. Each operation runs inside its own transaction and
 * marks it successful before ending it in finally, so a failing batch leaves the table unchanged.
 */
package app.media.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioHistoryInfo;

public final class AudioHistoryDaoImpl implements HistoryAudioInfoDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<AudioHistoryInfo> __insertionAdapterOfAudioHistoryInfo;

    private final EntityDeletionOrUpdateAdapter<AudioHistoryInfo> __deletionAdapterOfAudioHistoryInfo;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public AudioHistoryDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfAudioHistoryInfo = new EntityInsertionAdapter<AudioHistoryInfo>(database) {
            @Override
            public String createQuery() {
                // A conflicting row is replaced instead of causing an error. audioId binds to
                // position 1 and play_time to position 2.
                return "INSERT OR REPLACE INTO `audio_history_info` (`audioId`,`play_time`) VALUES (?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AudioHistoryInfo value) {
                if (value.getAudioId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAudioId());
                }
                stmt.bindLong(2, value.getPlayTime());
            }
        };
        this.__deletionAdapterOfAudioHistoryInfo = new EntityDeletionOrUpdateAdapter<AudioHistoryInfo>(database) {
            @Override
            public String createQuery() {
                // Only audioId is compared. A null audioId binds NULL and deletes nothing.
                return "DELETE FROM `audio_history_info` WHERE `audioId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AudioHistoryInfo value) {
                if (value.getAudioId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAudioId());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM audio_history_info";
                return _query;
            }
        };
    }

    @Override
    public void insert(final AudioHistoryInfo... historyInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole varargs batch shares one transaction, so a failing row rolls back the rows
            // inserted before it.
            __insertionAdapterOfAudioHistoryInfo.insert(historyInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final AudioHistoryInfo... historyInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple reports how many rows it removed, but that count is dropped here.
            __deletionAdapterOfAudioHistoryInfo.handleMultiple(historyInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is taken from the shared cache and released only after endTransaction, on
        // both success and failure paths.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }
}
