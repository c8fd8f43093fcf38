/*
 * Room data access for the audio_info table. The constructor builds a whole-row insert adapter, a
 * delete adapter and an update adapter keyed on id, plus six shared single-purpose update
 * statements. Each public method follows the same order: assert it is not inside a suspending
 * transaction, begin a transaction, run the adapter or statement, mark the transaction successful,
 * and end it in finally. Entity methods take varargs batches that commit or roll back together.
 * Statement methods acquire a cached SupportSQLiteStatement, bind it, execute it and release it
 * after the transaction ends.
 */
package app.media.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioInfo;

public final class AudioDaoImpl implements AudioInfoDao {
    /**
     * Every adapter and shared statement below is built against this database, and each method
     * opens its transaction on it.
     */
    private final RoomDatabase __db;

    /**
     * INSERT OR REPLACE replaces a conflicting row instead of failing, so inserting an existing
     * entity overwrites it.
     */
    private final EntityInsertionAdapter<AudioInfo> __insertionAdapterOfAudioInfo;

    private final EntityDeletionOrUpdateAdapter<AudioInfo> __deletionAdapterOfAudioInfo;

    private final EntityDeletionOrUpdateAdapter<AudioInfo> __updateAdapterOfAudioInfo;

    /**
     * Each shared statement compiles its SQL once. acquire() hands out the cached statement, or a
     * fresh one if another caller holds it, so release() must follow every acquire().
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdatePath;

    private final SharedSQLiteStatement __preparedStmtOfUpdateMediaId;

    private final SharedSQLiteStatement __preparedStmtOfUpdatePathByMediaId;

    private final SharedSQLiteStatement __preparedStmtOfUpdateExt;

    private final SharedSQLiteStatement __preparedStmtOfUpdateDuration;

    private final SharedSQLiteStatement __preparedStmtOfUpdateNoMedia;

    public AudioDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfAudioInfo = new EntityInsertionAdapter<AudioInfo>(database) {
            @Override
            public String createQuery() {
                // The column order here fixes the placeholder positions bound below: id is 1,
                // duration_time is 2, and so on up to ext at 18.
                return "INSERT OR REPLACE INTO `audio_info` (`id`,`duration_time`,`parent_folder`,`date_modify`,`size`,`mime_type`,`is_external_sd`,`is_new`,`is_hidden`,`artist`,`artist_id`,`album`,`album_id`,`no_meida`,`path`,`title`,`media_id`,`ext`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AudioInfo value) {
                // Each nullable String field gets an explicit NULL branch, while numeric fields
                // are bound directly with bindLong.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                stmt.bindLong(2, value.getDurationTime());
                if (value.getParentFolder() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getParentFolder());
                }
                stmt.bindLong(4, value.getDateModify());
                stmt.bindLong(5, value.getSize());
                if (value.getMimeType() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getMimeType());
                }
                // Booleans are stored as integers, so isExternalSD() true becomes 1 and false
                // becomes 0. isHidden() and getNoMeida() are already numeric and go in unchanged.
                final int _tmp = value.isExternalSD() ? 1 : 0;
                stmt.bindLong(7, _tmp);
                final int _tmp_1 = value.isNew() ? 1 : 0;
                stmt.bindLong(8, _tmp_1);
                stmt.bindLong(9, value.isHidden());
                if (value.getArtist() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getArtist());
                }
                stmt.bindLong(11, value.getArtistId());
                if (value.getAlbum() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getAlbum());
                }
                stmt.bindLong(13, value.getAlbumId());
                stmt.bindLong(14, value.getNoMeida());
                if (value.getPath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getPath());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getTitle());
                }
                if (value.getMediaId() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getMediaId());
                }
                if (value.getExt() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getExt());
                }
            }
        };
        this.__deletionAdapterOfAudioInfo = new EntityDeletionOrUpdateAdapter<AudioInfo>(database) {
            @Override
            public String createQuery() {
                // Only the id of each entity matters. If the id is null, the statement compares id
                // = NULL, which SQL never treats as true, so no row is deleted.
                return "DELETE FROM `audio_info` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AudioInfo value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfAudioInfo = new EntityDeletionOrUpdateAdapter<AudioInfo>(database) {
            @Override
            public String createQuery() {
                // There are 19 placeholders: 18 SET values in column order, then the WHERE id at
                // 19. OR ABORT makes a constraint violation throw. Because the transaction is then
                // never marked successful, the whole batch rolls back.
                return "UPDATE OR ABORT `audio_info` SET `id` = ?,`duration_time` = ?,`parent_folder` = ?,`date_modify` = ?,`size` = ?,`mime_type` = ?,`is_external_sd` = ?,`is_new` = ?,`is_hidden` = ?,`artist` = ?,`artist_id` = ?,`album` = ?,`album_id` = ?,`no_meida` = ?,`path` = ?,`title` = ?,`media_id` = ?,`ext` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AudioInfo value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                stmt.bindLong(2, value.getDurationTime());
                if (value.getParentFolder() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getParentFolder());
                }
                stmt.bindLong(4, value.getDateModify());
                stmt.bindLong(5, value.getSize());
                if (value.getMimeType() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getMimeType());
                }
                final int _tmp = value.isExternalSD() ? 1 : 0;
                stmt.bindLong(7, _tmp);
                final int _tmp_1 = value.isNew() ? 1 : 0;
                stmt.bindLong(8, _tmp_1);
                stmt.bindLong(9, value.isHidden());
                if (value.getArtist() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getArtist());
                }
                stmt.bindLong(11, value.getArtistId());
                if (value.getAlbum() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getAlbum());
                }
                stmt.bindLong(13, value.getAlbumId());
                stmt.bindLong(14, value.getNoMeida());
                if (value.getPath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getPath());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getTitle());
                }
                if (value.getMediaId() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getMediaId());
                }
                if (value.getExt() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getExt());
                }
                // Position 19 is the WHERE key. It is bound from the same id as position 1, so the
                // matched row keeps its id.
                if (value.getId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getId());
                }
            }
        };
        this.__preparedStmtOfUpdatePath = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Every row whose path equals oldPath exactly gets the new path, title and
                // parent_folder, not just the first match.
                final String _query = "UPDATE audio_info SET path = ?, title = ?, parent_folder = ?  WHERE path = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateMediaId = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Rows are matched by path, so a path shared by several rows sets the same
                // media_id on all of them.
                final String _query = "UPDATE audio_info SET media_id = ? WHERE path = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdatePathByMediaId = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Same three SET columns as the path-keyed update, but rows are chosen by
                // media_id.
                final String _query = "UPDATE audio_info SET path = ?, title = ?, parent_folder = ?  WHERE media_id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateExt = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE audio_info SET ext = ? WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateDuration = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE audio_info SET duration_time = ? WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateNoMedia = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Matching is exact string equality on parent_folder. For example,
                // updateNoMedia(1, "/a/b") sets no_meida to 1 on rows in "/a/b" but not on rows in
                // "/a/b/c".
                final String _query = "UPDATE audio_info SET no_meida = ?  WHERE parent_folder = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final AudioInfo... audioInfo) {
        // Throws if the calling thread is inside a suspending Room transaction, where this
        // blocking call must not run.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If any entity in the batch fails, setTransactionSuccessful is skipped and
            // endTransaction rolls back the rows already written. For example, a failure on the
            // second of three entities leaves none of them inserted.
            __insertionAdapterOfAudioInfo.insert(audioInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final AudioInfo... audioInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple returns the number of rows removed, but delete discards it.
            __deletionAdapterOfAudioInfo.handleMultiple(audioInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(final AudioInfo... audioInfo) {
        __db.assertNotSuspendingTransaction();
        // Holds the sum of rows changed across the batch. For example, three entities where one id
        // has no row gives 2.
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += __updateAdapterOfAudioInfo.handleMultiple(audioInfo);
            __db.setTransactionSuccessful();
            // The finally block still ends the transaction before this value reaches the caller.
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int updatePath(final String path, final String title, final String parentFolder, final String oldPath) {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins and is released in finally only
        // after endTransaction, so it returns to the cache even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePath.acquire();
        // Every argument is bound with bindString, with no NULL branch like the entity adapters
        // have. Positions follow the SQL: the three SET values first, then oldPath in WHERE.
        _stmt.bindString(1, path);
        _stmt.bindString(2, title);
        _stmt.bindString(3, parentFolder);
        _stmt.bindString(4, oldPath);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdatePath.release(_stmt);
        }
    }

    @Override
    public int updateMediaId(final String mediaId, final String path) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMediaId.acquire();
        // The new media_id fills the SET slot at 1 and the path key fills the WHERE slot at 2.
        _stmt.bindString(1, mediaId);
        _stmt.bindString(2, path);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateMediaId.release(_stmt);
        }
    }

    @Override
    public int updatePathByMediaId(final String path, final String title, final String parentFolder, final String mediaId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePathByMediaId.acquire();
        _stmt.bindString(1, path);
        _stmt.bindString(2, title);
        _stmt.bindString(3, parentFolder);
        _stmt.bindString(4, mediaId);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdatePathByMediaId.release(_stmt);
        }
    }

    @Override
    public int updateExt(final String id, final String ext) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExt.acquire();
        // The parameters arrive as (id, ext), but ext is bound first because the SET placeholder
        // comes before WHERE in the SQL.
        _stmt.bindString(1, ext);
        _stmt.bindString(2, id);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateExt.release(_stmt);
        }
    }

    @Override
    public int updateDuration(final String id, final long duration) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDuration.acquire();
        // As in updateExt, the value is bound before the id key to match the placeholder order.
        // The return value is the count of rows changed, which is 0 for an unknown id.
        _stmt.bindLong(1, duration);
        _stmt.bindString(2, id);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateDuration.release(_stmt);
        }
    }

    @Override
    public int updateNoMedia(final int noMedia, final String parentFolder) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNoMedia.acquire();
        // The int flag is widened to long for bindLong and written to every row in the folder. The
        // number of rows changed is returned.
        _stmt.bindLong(1, noMedia);
        _stmt.bindString(2, parentFolder);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateNoMedia.release(_stmt);
        }
    }
}
