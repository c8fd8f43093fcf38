/*
 * Reads and writes playlist rows in video_play_list and their per-video link rows in
 * playlist_video_cross_ref through the Room database given to the constructor. The constructor
 * prepares three entity adapters and one shared delete statement, and the write methods run
 * through them, each inside its own transaction so that a thrown exception rolls the change back.
 * Read methods acquire a pooled query, bind its arguments, and map each cursor row with one of the
 * two private converters, which find columns by name. Every public method first asserts that it is
 * not running inside a suspending transaction, so these calls are meant for blocking use.
 */
package app.media.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorverel.transfer.feature.mediadata.database.entity.Playlist;
import com.dorverel.transfer.feature.mediadata.database.entity.PlaylistCrossRef;

import java.util.ArrayList;
import java.util.List;

/**
 * Statements for video_play_list and playlist_video_cross_ref. Playlists are matched by id, cross-refs
 * by (playlistId, videoId).
 */
public final class VideoPlaylistDaoImpl implements PlaylistDao {
    /**
     * Shared by every adapter and query below; it supplies the transactions and runs the queries.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Playlist> __insertionAdapterOfPlaylist;

    private final EntityDeletionOrUpdateAdapter<Playlist> __updateAdapterOfPlaylist;

    private final EntityInsertionAdapter<PlaylistCrossRef> __insertionAdapterOfPlaylistCrossRef;

    private final SharedSQLiteStatement __preparedStmtOfDeleteCrossRef;

    public VideoPlaylistDaoImpl(RoomDatabase database) {
        this.__db = database;
        // Binds the nine Playlist fields in the column order of the INSERT; each nullable
        // reference field gets bindNull, because bindString rejects a null value.
        this.__insertionAdapterOfPlaylist = new EntityInsertionAdapter<Playlist>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means that inserting a playlist whose key already exists deletes the
                // old row and writes this one, so any field the caller left null overwrites the
                // stored value.
                return "INSERT OR REPLACE INTO `video_play_list` (`id`,`name`,`cover`,`dateAdd`,`sortType`,`is_desc`,`last_play_video_id`,`file_type`,`description`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Playlist value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getCover() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCover());
                }
                stmt.bindLong(4, value.getDateAdd());
                stmt.bindLong(5, value.getSortType());
                // is_desc is stored as an integer, 1 for true and 0 for false; the converter reads
                // any nonzero value back as true.
                stmt.bindLong(6, value.isDesc() ? 1 : 0);
                if (value.getLastPlayVideoId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getLastPlayVideoId());
                }
                // file_type is a nullable Integer, so a missing type is stored as NULL rather than
                // 0, and the converter keeps that distinction when reading.
                if (value.getFileType() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getFileType());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDescription());
                }
            }
        };
        // Binds the fields the same way as the insert adapter, then binds the id a second time for
        // the WHERE clause.
        this.__updateAdapterOfPlaylist = new EntityDeletionOrUpdateAdapter<Playlist>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail the statement and undo its changes
                // instead of replacing rows; a playlist whose id is not stored matches no row, and
                // nothing changes.
                return "UPDATE OR ABORT `video_play_list` SET `id` = ?,`name` = ?,`cover` = ?,`dateAdd` = ?,`sortType` = ?,`is_desc` = ?,`last_play_video_id` = ?,`file_type` = ?,`description` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Playlist value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getCover() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCover());
                }
                stmt.bindLong(4, value.getDateAdd());
                stmt.bindLong(5, value.getSortType());
                stmt.bindLong(6, value.isDesc() ? 1 : 0);
                if (value.getLastPlayVideoId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getLastPlayVideoId());
                }
                if (value.getFileType() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getFileType());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDescription());
                }
                // Parameter 10 is the WHERE id, so the row is found by the entity's current id; a
                // null id binds NULL, which equals nothing in SQL, so no row is updated.
                if (value.getId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getId());
                }
            }
        };
        this.__insertionAdapterOfPlaylistCrossRef = new EntityInsertionAdapter<PlaylistCrossRef>(database) {
            @Override
            public String createQuery() {
                // When a row conflicts on a unique key, it is deleted and this one is inserted, so
                // addDate and playOrder take the new values.
                return "INSERT OR REPLACE INTO `playlist_video_cross_ref` (`playlistId`,`videoId`,`addDate`,`playOrder`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final PlaylistCrossRef value) {
                if (value.getPlaylistId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPlaylistId());
                }
                if (value.getVideoId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getVideoId());
                }
                stmt.bindLong(3, value.getAddDate());
                stmt.bindLong(4, value.getPlayOrder());
            }
        };
        // A single compiled delete is reused across calls; acquire hands out the shared statement
        // and release returns it, so every acquire must be paired with a release.
        this.__preparedStmtOfDeleteCrossRef = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM playlist_video_cross_ref WHERE playlistId = ? AND videoId = ?";
            }
        };
    }

    @Override
    public Playlist getPlaylistById(final String playlistId) {
        // acquire takes a pooled query sized for one argument; the release in the finally block
        // returns it to the pool, so it must not be used after this method returns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM video_play_list WHERE id = ?", 1);
        if (playlistId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, playlistId);
        }
        __db.assertNotSuspendingTransaction();
        // false skips copying the cursor into memory and null means no cancellation signal; the
        // cursor stays open until the finally block closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // moveToFirst is false on an empty result, so an unknown id yields null; if several
            // rows matched, only the first would be mapped.
            return _cursor.moveToFirst() ? __entityCursorConverterPlaylist(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Playlist> getPlaylistsByFileType(final int fileType) {
        final String _sql = "SELECT * FROM video_play_list WHERE file_type = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // SQL treats file_type = ? as unknown when file_type is NULL, so playlists with a NULL
        // file_type never appear in this list, whatever fileType is.
        _statement.bindLong(1, fileType);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getCount presizes the list, and an empty result gives an empty list rather than
            // null.
            final List<Playlist> _result = new ArrayList<Playlist>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverterPlaylist(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PlaylistCrossRef> getCrossRefs(final String playlistId) {
        final String _sql = "SELECT * FROM playlist_video_cross_ref WHERE playlistId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, playlistId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<PlaylistCrossRef> _result = new ArrayList<PlaylistCrossRef>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverterPlaylistCrossRef(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public PlaylistCrossRef getCrossRef(final String playlistId, final String videoId) {
        // The pair is bound in the order playlistId, then videoId; a null argument binds NULL,
        // which matches no row, so the method returns null.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM playlist_video_cross_ref WHERE playlistId = ? AND videoId = ?", 2);
        if (playlistId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, playlistId);
        }
        if (videoId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, videoId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? __entityCursorConverterPlaylistCrossRef(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertCrossRefs(final PlaylistCrossRef... crossRefs) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All refs are inserted in one transaction: if any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
            // An empty array commits nothing.
            __insertionAdapterOfPlaylistCrossRef.insert(crossRefs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteCrossRef(final String playlistId, final String videoId) {
        __db.assertNotSuspendingTransaction();
        // The arguments are bound before the transaction opens, and the statement is released only
        // after endTransaction in the finally block, so an exception still returns it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCrossRef.acquire();
        _stmt.bindString(1, playlistId);
        _stmt.bindString(2, videoId);
        __db.beginTransaction();
        try {
            // The affected-row count is discarded; deleting a pair that is not stored removes
            // nothing and raises no error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteCrossRef.release(_stmt);
        }
    }

    @Override
    public void updatePlaylist(final Playlist videoPlaylist) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle runs the UPDATE for one playlist; its row count is dropped, so the caller
            // cannot tell whether a row matched.
            __updateAdapterOfPlaylist.handle(videoPlaylist);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updatePlaylists(final Playlist... videoPlaylist) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple updates each playlist in turn inside this single transaction, so a
            // failure on any one of them also rolls back the ones before it.
            __updateAdapterOfPlaylist.handleMultiple(videoPlaylist);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertPlaylist(final Playlist videoPlaylist) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A single playlist is inserted in its own transaction; no row id is returned to the
            // caller.
            __insertionAdapterOfPlaylist.insert(videoPlaylist);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Maps the row the cursor is positioned on into a Playlist. Columns are looked up by name on
     * every call, so the column order of SELECT * does not matter, and a missing column throws
     * IllegalArgumentException.
     */
    private Playlist __entityCursorConverterPlaylist(Cursor _cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
        final int _cursorIndexOfDateAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdd");
        final int _cursorIndexOfSortType = CursorUtil.getColumnIndexOrThrow(_cursor, "sortType");
        final int _cursorIndexOfIsDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "is_desc");
        final int _cursorIndexOfLastPlayVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_play_video_id");
        final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final String _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
        final long _tmpDateAdd = _cursor.getLong(_cursorIndexOfDateAdd);
        final int _tmpSortType = _cursor.getInt(_cursorIndexOfSortType);
        // For example, a stored 1 gives true and a stored 0 gives false.
        final boolean _tmpIsDesc = _cursor.getInt(_cursorIndexOfIsDesc) != 0;
        final String _tmpLastPlayVideoId = _cursor.getString(_cursorIndexOfLastPlayVideoId);
        // isNull is checked first because getInt on a NULL column yields 0, which would turn a
        // missing file type into type 0.
        final Integer _tmpFileType = _cursor.isNull(_cursorIndexOfFileType) ? null : _cursor.getInt(_cursorIndexOfFileType);
        final String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        // The last two constructor arguments have no column here and are always passed as null, so
        // playlists read by this class never carry them.
        final Playlist _entity = new Playlist(_tmpId, _tmpName, _tmpCover, _tmpDateAdd, _tmpSortType, _tmpIsDesc, _tmpLastPlayVideoId, _tmpFileType, _tmpDescription, null, null);
        return _entity;
    }

    /**
     * Maps a link row by column name in the same way; playlistId and videoId come back null when
     * stored as NULL, while a NULL addDate or playOrder is read as 0.
     */
    private PlaylistCrossRef __entityCursorConverterPlaylistCrossRef(Cursor _cursor) {
        final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
        final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
        final int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
        final int _cursorIndexOfPlayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "playOrder");
        final String _tmpPlaylistId = _cursor.getString(_cursorIndexOfPlaylistId);
        final String _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final long _tmpAddDate = _cursor.getLong(_cursorIndexOfAddDate);
        final int _tmpPlayOrder = _cursor.getInt(_cursorIndexOfPlayOrder);
        final PlaylistCrossRef _entity = new PlaylistCrossRef(_tmpPlaylistId, _tmpVideoId, _tmpAddDate, _tmpPlayOrder);
        return _entity;
    }
}
