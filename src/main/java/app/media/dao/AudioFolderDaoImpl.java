/*
 * Room data access for the audio_folder_info table, whose rows have an id, a path and an audio
 * count. Insert, delete and update take varargs batches through entity adapters, and deleteAll
 * uses a shared statement. Every method asserts it is not in a suspending transaction, runs its
 * work inside one transaction, and marks it successful before ending it in finally, so a failure
 * part way through a batch rolls the whole batch back.
 */
package app.media.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioFolderInfo;

public final class AudioFolderDaoImpl implements AudioFolderInfoDao {
    private final RoomDatabase __db;

    /**
     * INSERT OR REPLACE makes reinserting a conflicting folder overwrite the stored row instead of
     * failing.
     */
    private final EntityInsertionAdapter<AudioFolderInfo> __insertionAdapterOfAudioFolderInfo;

    private final EntityDeletionOrUpdateAdapter<AudioFolderInfo> __deletionAdapterOfAudioFolderInfo;

    private final EntityDeletionOrUpdateAdapter<AudioFolderInfo> __updateAdapterOfAudioFolderInfo;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public AudioFolderDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfAudioFolderInfo = new EntityInsertionAdapter<AudioFolderInfo>(database) {
            @Override
            public String createQuery() {
                // Placeholders map to id at 1, audio_count at 2 and path at 3, the order the bind
                // method follows.
                return "INSERT OR REPLACE INTO `audio_folder_info` (`id`,`audio_count`,`path`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AudioFolderInfo value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                stmt.bindLong(2, value.getAudioCount());
                if (value.getPath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPath());
                }
            }
        };
        this.__deletionAdapterOfAudioFolderInfo = new EntityDeletionOrUpdateAdapter<AudioFolderInfo>(database) {
            @Override
            public String createQuery() {
                // Deletion matches on id only. A null id binds NULL, which matches no row under
                // SQL comparison rules.
                return "DELETE FROM `audio_folder_info` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AudioFolderInfo value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfAudioFolderInfo = new EntityDeletionOrUpdateAdapter<AudioFolderInfo>(database) {
            @Override
            public String createQuery() {
                // The fourth placeholder is the WHERE id. It is bound from the same id as the
                // first, so the row keeps its key while audio_count and path are rewritten. OR
                // ABORT makes a constraint violation throw and roll back the batch.
                return "UPDATE OR ABORT `audio_folder_info` SET `id` = ?,`audio_count` = ?,`path` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AudioFolderInfo value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                stmt.bindLong(2, value.getAudioCount());
                if (value.getPath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPath());
                }
                if (value.getId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getId());
                }
            }
        };
        // Removes every row in audio_folder_info, with no WHERE clause.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM audio_folder_info";
                return _query;
            }
        };
    }

    @Override
    public void insert(final AudioFolderInfo... folderInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If any folder in the batch fails, success is never marked and endTransaction undoes
            // the earlier inserts of that batch.
            __insertionAdapterOfAudioFolderInfo.insert(folderInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final AudioFolderInfo... folderInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The count of rows removed is discarded, so callers cannot tell whether any id
            // matched.
            __deletionAdapterOfAudioFolderInfo.handleMultiple(folderInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(final AudioFolderInfo... folderInfo) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            // Sums the rows changed. For example, updating two folders whose ids both exist
            // returns 2.
            _total += __updateAdapterOfAudioFolderInfo.handleMultiple(folderInfo);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The shared statement is released in finally after the transaction ends, so the cached
        // copy is reused even if the delete throws.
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
