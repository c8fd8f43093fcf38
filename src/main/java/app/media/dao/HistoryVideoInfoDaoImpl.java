/*
 * Implements VideoHistoryDao on a RoomDatabase by binding statements for video_history_info
 * itself. The constructor builds two adapters: one runs INSERT OR REPLACE over all eleven columns,
 * and one runs DELETE by videoId. insert and delete run these adapters inside a transaction.
 * getHistoryPage and deleteByIds build their own statements on each call, and reads pass each
 * cursor row through the private converter that rebuilds a VideoHistoryInfo. Every method first
 * asserts it is not inside a suspending transaction, then blocks the calling thread until SQLite
 * returns.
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

import com.dorverel.transfer.feature.mediadata.database.entity.VideoHistoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Statements for video_history_info, one row per video, matched by videoId.
 */
public final class HistoryVideoInfoDaoImpl implements VideoHistoryDao {
    /**
     * Shared by both adapters and by every query; each method opens its transaction or cursor on
     * it.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and reused by every insert call; it binds all eleven columns
     * for each entity.
     */
    private final EntityInsertionAdapter<VideoHistoryInfo> __insertionAdapterOfVideoHistoryInfo;

    /**
     * Binds only videoId, so the other fields of the entities passed to delete play no part in
     * which row goes.
     */
    private final EntityDeletionOrUpdateAdapter<VideoHistoryInfo> __deletionAdapterOfVideoHistoryInfo;

    public HistoryVideoInfoDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfVideoHistoryInfo = new EntityInsertionAdapter<VideoHistoryInfo>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes an insert that clashes with an existing row on a unique key
                // replace that row rather than fail, so recording a video's history again
                // overwrites its earlier entry.
                return "INSERT OR REPLACE INTO `video_history_info` (`videoId`,`current_pos`,`play_time`,`subbtitle_path`,`subbtitle_offset`,`subbtitle_text_size`,`subttitle_color`,`video_mode`,`decoder_type`,`select_subtitle_id_or_path`,`audio_track_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final VideoHistoryInfo value) {
                // Placeholders are 1-based and follow the column list in createQuery. A null
                // reference field is bound as SQL NULL rather than passed to bindString.
                if (value.getVideoId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getVideoId());
                }
                // Position and play time are primitive longs, so they are always bound and never
                // NULL.
                stmt.bindLong(2, value.getCurrentPos());
                stmt.bindLong(3, value.getPlayTime());
                if (value.getSubbtitlePath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSubbtitlePath());
                }
                // The boxed numeric fields keep null as NULL, and the converter reads NULL back as
                // null, so an unset value stays apart from zero.
                if (value.getSubbtitleOffset() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getSubbtitleOffset());
                }
                if (value.getSubbtitleTextSize() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.getSubbtitleTextSize());
                }
                if (value.getSubttitleColor() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getSubttitleColor());
                }
                if (value.getVideoMode() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getVideoMode());
                }
                if (value.getDecoderType() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.getDecoderType());
                }
                if (value.getSelectSubtitleIdOrPath() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getSelectSubtitleIdOrPath());
                }
                if (value.getAudioTrackId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getAudioTrackId());
                }
            }
        };
        this.__deletionAdapterOfVideoHistoryInfo = new EntityDeletionOrUpdateAdapter<VideoHistoryInfo>(database) {
            @Override
            public String createQuery() {
                // Only the id is matched, so any entity carrying the right videoId removes the
                // row, whatever its other fields hold.
                return "DELETE FROM `video_history_info` WHERE `videoId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final VideoHistoryInfo value) {
                if (value.getVideoId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getVideoId());
                }
            }
        };
    }

    @Override
    public void insert(final VideoHistoryInfo... historyVideo) {
        // Rejects a call made while a suspending transaction is active, because this method runs
        // its own blocking transaction.
        __db.assertNotSuspendingTransaction();
        // The whole vararg batch shares one transaction. If an insert throws before
        // setTransactionSuccessful, endTransaction rolls back every entity in the call.
        __db.beginTransaction();
        try {
            __insertionAdapterOfVideoHistoryInfo.insert(historyVideo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final VideoHistoryInfo... historyVideo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the DELETE once per entity. Its row count is dropped here, so
            // deleting a video with no history row fails silently.
            __deletionAdapterOfVideoHistoryInfo.handleMultiple(historyVideo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<VideoHistoryInfo> getHistoryPage(final int limit, final int offset) {
        // Example: limit 20 and offset 40 skip the 40 most recent plays and return the next 20.
        // Rows with equal play_time have no fixed order, so they can shift between pages.
        final String _sql = "SELECT * FROM video_history_info ORDER BY play_time DESC LIMIT ? OFFSET ?";
        // Pooled query with two argument slots. The finally block releases it only after the
        // cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, limit);
        _statement.bindLong(2, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getCount only presizes the list. Rows are converted one at a time as the cursor
            // advances, and no rows gives an empty list, not null.
            final List<VideoHistoryInfo> _result = new ArrayList<VideoHistoryInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverterVideoHistoryInfo(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int deleteByIds(final String... videoIds) {
        __db.assertNotSuspendingTransaction();
        // The IN list needs one placeholder per id, so the SQL is built and compiled on every call
        // instead of kept as a shared statement. Example: two ids give DELETE FROM
        // video_history_info WHERE videoId IN (?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM video_history_info WHERE videoId IN (");
        final int _inputSize = videoIds.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        // Ids fill slots 1 to n in argument order. A null binds NULL, which an IN comparison never
        // matches.
        int _argIndex = 1;
        for (String _item : videoIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.beginTransaction();
        try {
            // Returns the number of rows actually removed, so ids with no history row add nothing
            // to the count.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Finds each column by name, so the result does not depend on the column order of SELECT *. A
     * missing column throws instead of reading the wrong data.
     */
    private VideoHistoryInfo __entityCursorConverterVideoHistoryInfo(Cursor _cursor) {
        final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
        final int _cursorIndexOfCurrentPos = CursorUtil.getColumnIndexOrThrow(_cursor, "current_pos");
        final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
        final int _cursorIndexOfSubbtitlePath = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_path");
        final int _cursorIndexOfSubbtitleOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_offset");
        final int _cursorIndexOfSubbtitleTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_text_size");
        final int _cursorIndexOfSubttitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "subttitle_color");
        final int _cursorIndexOfVideoMode = CursorUtil.getColumnIndexOrThrow(_cursor, "video_mode");
        final int _cursorIndexOfDecoderType = CursorUtil.getColumnIndexOrThrow(_cursor, "decoder_type");
        final int _cursorIndexOfSelectSubtitleIdOrPath = CursorUtil.getColumnIndexOrThrow(_cursor, "select_subtitle_id_or_path");
        final int _cursorIndexOfAudioTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_track_id");
        final String _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final long _tmpCurrentPos = _cursor.getLong(_cursorIndexOfCurrentPos);
        final long _tmpPlayTime = _cursor.getLong(_cursorIndexOfPlayTime);
        final String _tmpSubbtitlePath = _cursor.getString(_cursorIndexOfSubbtitlePath);
        // Nullable numbers are checked with isNull first, so a NULL column yields null instead of
        // a number.
        final Long _tmpSubbtitleOffset = _cursor.isNull(_cursorIndexOfSubbtitleOffset) ? null : _cursor.getLong(_cursorIndexOfSubbtitleOffset);
        final Integer _tmpSubbtitleTextSize = _cursor.isNull(_cursorIndexOfSubbtitleTextSize) ? null : _cursor.getInt(_cursorIndexOfSubbtitleTextSize);
        final Integer _tmpSubttitleColor = _cursor.isNull(_cursorIndexOfSubttitleColor) ? null : _cursor.getInt(_cursorIndexOfSubttitleColor);
        final Integer _tmpVideoMode = _cursor.isNull(_cursorIndexOfVideoMode) ? null : _cursor.getInt(_cursorIndexOfVideoMode);
        final Integer _tmpDecoderType = _cursor.isNull(_cursorIndexOfDecoderType) ? null : _cursor.getInt(_cursorIndexOfDecoderType);
        final String _tmpSelectSubtitleIdOrPath = _cursor.getString(_cursorIndexOfSelectSubtitleIdOrPath);
        final String _tmpAudioTrackId = _cursor.getString(_cursorIndexOfAudioTrackId);
        // The eleven values go to the constructor in the same order as the insert's column list.
        final VideoHistoryInfo _entity = new VideoHistoryInfo(_tmpVideoId, _tmpCurrentPos, _tmpPlayTime, _tmpSubbtitlePath, _tmpSubbtitleOffset, _tmpSubbtitleTextSize, _tmpSubttitleColor, _tmpVideoMode, _tmpDecoderType, _tmpSelectSubtitleIdOrPath, _tmpAudioTrackId);
        return _entity;
    }
}
