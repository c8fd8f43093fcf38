/*
 * Implements VideoInfoDao on a RoomDatabase, with every statement for video_info prepared once in
 * the constructor. Whole-entity writes use three adapters: an INSERT OR REPLACE, an UPDATE OR
 * ABORT and a DELETE keyed on id. The insert and update adapters bind all twenty-two columns in
 * one fixed order. Single-column updates use shared statements that each call acquires, binds and
 * releases. Reads take a pooled query, walk the cursor and rebuild entities through one private
 * converter. Writes run in a transaction, and every method asserts it is not inside a suspending
 * transaction.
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

import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Statements for video_info. Entity rows are matched by id; path lookups compare LOWER(path) with
 * the lower-cased path the repository passes.
 */
public final class VideoInfoDaoImpl implements VideoInfoDao {
    /**
     * Shared by every adapter, shared statement and query; transactions begin and end on it.
     */
    private final RoomDatabase __db;

    /**
     * Binds all twenty-two columns for each inserted entity, in the order of its createQuery.
     */
    private final EntityInsertionAdapter<VideoInfo> __insertionAdapterOfVideoInfo;

    /**
     * Binds only id, so it removes whichever row has the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter<VideoInfo> __deletionAdapterOfVideoInfo;

    /**
     * Writes every column of an entity over the row with the same id, and reports how many rows
     * changed.
     */
    private final EntityDeletionOrUpdateAdapter<VideoInfo> __updateAdapterOfVideoInfo;

    /**
     * Compiled once and reused. Each call acquires the statement and must release it afterwards so
     * the next call can take it again.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateMediaId;

    private final SharedSQLiteStatement __preparedStmtOfUpdateExt;

    private final SharedSQLiteStatement __preparedStmtOfUpdateDuration;

    public VideoInfoDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfVideoInfo = new EntityInsertionAdapter<VideoInfo>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes an insert that clashes on a unique key replace the old row.
                // Placeholders 1 to 22 follow this column list. The update statement and the
                // converter repeat the same columns, so all three must list them alike.
                return "INSERT OR REPLACE INTO `video_info` (`id`,`duration_time`,`parent_folder`,`date_modify`,`resolution`,`width`,`height`,`rotation_degrees`,`size`,`mime_type`,`is_external_sd`,`is_encrpypted`,`is_new`,`is_load_detail`,`audio_path`,`thumbnail_path`,`is_hidden`,`no_meida`,`path`,`title`,`media_id`,`ext`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final VideoInfo value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                // Primitive numeric fields are bound as they are and never NULL; only
                // reference-typed fields get a null check.
                stmt.bindLong(2, value.getDurationTime());
                if (value.getParentFolder() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getParentFolder());
                }
                stmt.bindLong(4, value.getDateModify());
                if (value.getResolution() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getResolution());
                }
                stmt.bindLong(6, value.getWidth());
                stmt.bindLong(7, value.getHeight());
                stmt.bindLong(8, value.getRotationDegrees());
                stmt.bindLong(9, value.getSize());
                if (value.getMimeType() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getMimeType());
                }
                // Booleans are stored as 1 or 0. Example: isExternalSD true binds 1, and the
                // converter reads any non-zero value back as true.
                stmt.bindLong(11, value.isExternalSD() ? 1 : 0);
                // isEncrpypted is a nullable Boolean, so it has three states: null binds NULL,
                // true binds 1 and false binds 0.
                final Integer _tmp12 = value.isEncrpypted() == null ? null : (value.isEncrpypted() ? 1 : 0);
                if (_tmp12 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, _tmp12);
                }
                stmt.bindLong(13, value.isNew() ? 1 : 0);
                stmt.bindLong(14, value.isLoadDetail() ? 1 : 0);
                if (value.getAudioPath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getAudioPath());
                }
                if (value.getThumbnailPath() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getThumbnailPath());
                }
                // isHidden and noMeida are ints bound as they are, not booleans mapped to 1 or 0.
                stmt.bindLong(17, value.isHidden());
                stmt.bindLong(18, value.getNoMeida());
                if (value.getPath() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getPath());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getTitle());
                }
                if (value.getMediaId() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getMediaId());
                }
                if (value.getExt() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getExt());
                }
            }
        };
        this.__deletionAdapterOfVideoInfo = new EntityDeletionOrUpdateAdapter<VideoInfo>(database) {
            @Override
            public String createQuery() {
                // Only id is bound, so the entity's other fields play no part in which row goes.
                return "DELETE FROM `video_info` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final VideoInfo value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfVideoInfo = new EntityDeletionOrUpdateAdapter<VideoInfo>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation fail the statement. SET includes id
                // itself, but the WHERE uses the same id value, so the row keeps its id.
                return "UPDATE OR ABORT `video_info` SET `id` = ?,`duration_time` = ?,`parent_folder` = ?,`date_modify` = ?,`resolution` = ?,`width` = ?,`height` = ?,`rotation_degrees` = ?,`size` = ?,`mime_type` = ?,`is_external_sd` = ?,`is_encrpypted` = ?,`is_new` = ?,`is_load_detail` = ?,`audio_path` = ?,`thumbnail_path` = ?,`is_hidden` = ?,`no_meida` = ?,`path` = ?,`title` = ?,`media_id` = ?,`ext` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final VideoInfo value) {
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
                if (value.getResolution() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getResolution());
                }
                stmt.bindLong(6, value.getWidth());
                stmt.bindLong(7, value.getHeight());
                stmt.bindLong(8, value.getRotationDegrees());
                stmt.bindLong(9, value.getSize());
                if (value.getMimeType() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getMimeType());
                }
                stmt.bindLong(11, value.isExternalSD() ? 1 : 0);
                final Integer _tmp12 = value.isEncrpypted() == null ? null : (value.isEncrpypted() ? 1 : 0);
                if (_tmp12 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, _tmp12);
                }
                stmt.bindLong(13, value.isNew() ? 1 : 0);
                stmt.bindLong(14, value.isLoadDetail() ? 1 : 0);
                if (value.getAudioPath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getAudioPath());
                }
                if (value.getThumbnailPath() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getThumbnailPath());
                }
                stmt.bindLong(17, value.isHidden());
                stmt.bindLong(18, value.getNoMeida());
                if (value.getPath() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getPath());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getTitle());
                }
                if (value.getMediaId() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getMediaId());
                }
                if (value.getExt() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getExt());
                }
                // Slot 23 is the WHERE id and comes from the same getter as slot 1. An entity with
                // no matching row changes nothing and counts zero.
                if (value.getId() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getId());
                }
            }
        };
        this.__preparedStmtOfUpdateMediaId = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Compares LOWER on both sides, so a stored '/DCIM/Clip.mp4' is matched by
                // '/dcim/clip.mp4' or '/DCIM/CLIP.MP4' alike.
                return "UPDATE video_info SET media_id = ? WHERE LOWER(path) = LOWER(?)";
            }
        };
        this.__preparedStmtOfUpdateExt = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE video_info SET ext = ? WHERE id = ?";
            }
        };
        this.__preparedStmtOfUpdateDuration = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE video_info SET duration_time = ? WHERE id = ?";
            }
        };
    }

    @Override
    public void insert(final VideoInfo... videoInfo) {
        __db.assertNotSuspendingTransaction();
        // The batch commits as a whole. An exception before setTransactionSuccessful makes
        // endTransaction roll back every entity.
        __db.beginTransaction();
        try {
            __insertionAdapterOfVideoInfo.insert(videoInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(final VideoInfo... videoInfo) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            // handleMultiple sums the rows changed across all entities. Example: updating three
            // entities where one id has no row returns 2.
            _total += __updateAdapterOfVideoInfo.handleMultiple(videoInfo);
            __db.setTransactionSuccessful();
            // Returning inside try still runs endTransaction, which commits because
            // setTransactionSuccessful came first.
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final VideoInfo... videoInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The count of removed rows is discarded, so deleting an entity with no row fails
            // silently.
            __deletionAdapterOfVideoInfo.handleMultiple(videoInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<VideoInfo> getByIds(final String... ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM video_info WHERE id IN (");
        final int _inputSize = ids.length;
        // The IN list needs one placeholder per id, so the SQL is rebuilt on each call. Example:
        // three ids give SELECT * FROM video_info WHERE id IN (?,?,?). With no ids the list is
        // empty and no rows match.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
        int _argIndex = 1;
        // Ids fill slots 1 to n in argument order. A null binds NULL, which IN never matches.
        for (String _item : ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Result order is whatever SQLite returns, not the order of the ids, and ids with no
            // row are absent.
            final List<VideoInfo> _result = new ArrayList<VideoInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverterVideoInfo(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<VideoInfo> getAll() {
        final String _sql = "SELECT * FROM video_info";
        // No arguments. The whole table is converted row by row, giving an empty list for an empty
        // table.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<VideoInfo> _result = new ArrayList<VideoInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverterVideoInfo(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public VideoInfo getById(final String id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM video_info WHERE id = ?", 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // moveToFirst is false when no row matches, giving null; otherwise the first row is
            // converted.
            return _cursor.moveToFirst() ? __entityCursorConverterVideoInfo(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public VideoInfo getByPath(final String path) {
        // Only the stored column is lower-cased, so the argument must already be lower case.
        // Example: a stored '/DCIM/Clip.mp4' matches '/dcim/clip.mp4' but not '/DCIM/Clip.mp4'.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM video_info WHERE LOWER(path) = ?", 1);
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // If several rows lower-case to the same path, only the first the cursor returns is
            // used.
            return _cursor.moveToFirst() ? __entityCursorConverterVideoInfo(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getPathsIn(final List<String> paths) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Matches on the lower-cased column but selects the stored path, so results keep their
        // original case. Example: input '/dcim/clip.mp4' can return '/DCIM/Clip.mp4'.
        _stringBuilder.append("SELECT path FROM video_info WHERE LOWER(path) IN (");
        final int _inputSize = paths.size();
        // One placeholder per path. An empty list leaves the IN list empty and gives an empty
        // result.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
        int _argIndex = 1;
        for (String _item : paths) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Column 0 is the only selected column, the stored path.
                _result.add(_cursor.getString(0));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateMediaId(final String mediaId, final String path) {
        __db.assertNotSuspendingTransaction();
        // Acquired here and released in finally only after endTransaction, so the shared statement
        // returns for reuse even if the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMediaId.acquire();
        // Both values use bindString with no null branch, which relies on the interface's non-null
        // parameters.
        _stmt.bindString(1, mediaId);
        _stmt.bindString(2, path);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateMediaId.release(_stmt);
        }
    }

    @Override
    public int updateExt(final String id, final String ext) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExt.acquire();
        // Binding order does not matter; slot 1 is ext and slot 2 is id, as placed in the SQL.
        _stmt.bindString(2, id);
        _stmt.bindString(1, ext);
        __db.beginTransaction();
        try {
            // Returns the number of rows changed, zero when no video has this id.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateExt.release(_stmt);
        }
    }

    @Override
    public int updateDuration(final String videoId, final long duration) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDuration.acquire();
        // duration fills slot 1 and videoId slot 2, following SET before WHERE in the SQL.
        _stmt.bindString(2, videoId);
        _stmt.bindLong(1, duration);
        __db.beginTransaction();
        try {
            // Returns the rows changed, zero when no video has this id; the statement is released
            // after the transaction ends.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateDuration.release(_stmt);
        }
    }

    /**
     * Column indices are looked up by name on every call, so the conversion does not rely on
     * SELECT * column order. A missing column throws.
     */
    private VideoInfo __entityCursorConverterVideoInfo(Cursor _cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfDurationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_time");
        final int _cursorIndexOfParentFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_folder");
        final int _cursorIndexOfDateModify = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modify");
        final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
        final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
        final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
        final int _cursorIndexOfRotationDegrees = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation_degrees");
        final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
        final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
        final int _cursorIndexOfIsExternalSd = CursorUtil.getColumnIndexOrThrow(_cursor, "is_external_sd");
        final int _cursorIndexOfIsEncrpypted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_encrpypted");
        final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new");
        final int _cursorIndexOfIsLoadDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "is_load_detail");
        final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
        final int _cursorIndexOfThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_path");
        final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden");
        final int _cursorIndexOfNoMeida = CursorUtil.getColumnIndexOrThrow(_cursor, "no_meida");
        final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
        final int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "ext");
        final String _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpDurationTime = _cursor.getLong(_cursorIndexOfDurationTime);
        final String _tmpParentFolder = _cursor.getString(_cursorIndexOfParentFolder);
        final long _tmpDateModify = _cursor.getLong(_cursorIndexOfDateModify);
        final String _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
        final int _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        final int _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        final int _tmpRotationDegrees = _cursor.getInt(_cursorIndexOfRotationDegrees);
        final long _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        final String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        // Non-zero means true. Only is_encrpypted checks isNull first, so a NULL there stays null
        // instead of turning false.
        final boolean _tmpIsExternalSd = _cursor.getInt(_cursorIndexOfIsExternalSd) != 0;
        final Boolean _tmpIsEncrpypted = _cursor.isNull(_cursorIndexOfIsEncrpypted) ? null : _cursor.getInt(_cursorIndexOfIsEncrpypted) != 0;
        final boolean _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew) != 0;
        final boolean _tmpIsLoadDetail = _cursor.getInt(_cursorIndexOfIsLoadDetail) != 0;
        final String _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
        final String _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
        // is_hidden and no_meida come back as plain ints, the same way they were bound.
        final int _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden);
        final int _tmpNoMeida = _cursor.getInt(_cursorIndexOfNoMeida);
        final String _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpMediaId = _cursor.getString(_cursorIndexOfMediaId);
        final String _tmpExt = _cursor.getString(_cursorIndexOfExt);
        // The constructor takes eighteen values. Path, title, mediaId and ext are not among them,
        // so the setters below must apply them or the stored values would be lost.
        final VideoInfo _entity = new VideoInfo(_tmpId, _tmpDurationTime, _tmpParentFolder, _tmpDateModify, _tmpResolution, _tmpWidth, _tmpHeight, _tmpRotationDegrees, _tmpSize, _tmpMimeType, _tmpIsExternalSd, _tmpIsEncrpypted, _tmpIsNew, _tmpIsLoadDetail, _tmpAudioPath, _tmpThumbnailPath, _tmpIsHidden, _tmpNoMeida);
        _entity.setPath(_tmpPath);
        _entity.setTitle(_tmpTitle);
        _entity.setMediaId(_tmpMediaId);
        _entity.setExt(_tmpExt);
        return _entity;
    }
}
