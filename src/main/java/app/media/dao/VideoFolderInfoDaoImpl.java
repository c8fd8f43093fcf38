/*
 * Implements VideoFolderInfoDao on a RoomDatabase. The constructor prepares two adapters: an
 * INSERT OR REPLACE for id, video_count and path, and a DELETE keyed on id. insert and delete run
 * these over the whole vararg batch in one transaction. getAll reads every row through a pooled
 * query and rebuilds each entity with the private converter, which applies path after
 * construction.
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

import com.dorverel.transfer.feature.mediadata.database.entity.VideoFolderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Statements for video_folder_info, rows matched by id.
 */
public final class VideoFolderInfoDaoImpl implements VideoFolderInfoDao {
    /**
     * Shared by both adapters and by getAll's query.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<VideoFolderInfo> __insertionAdapterOfVideoFolderInfo;

    private final EntityDeletionOrUpdateAdapter<VideoFolderInfo> __deletionAdapterOfVideoFolderInfo;

    public VideoFolderInfoDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfVideoFolderInfo = new EntityInsertionAdapter<VideoFolderInfo>(database) {
            @Override
            public String createQuery() {
                // An insert that clashes with an existing row on a unique key replaces that row
                // instead of failing.
                return "INSERT OR REPLACE INTO `video_folder_info` (`id`,`video_count`,`path`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final VideoFolderInfo value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                // video_count is a primitive and always bound; id and path may be bound as NULL.
                stmt.bindLong(2, value.getVideoCount());
                if (value.getPath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPath());
                }
            }
        };
        this.__deletionAdapterOfVideoFolderInfo = new EntityDeletionOrUpdateAdapter<VideoFolderInfo>(database) {
            @Override
            public String createQuery() {
                // Deletion looks only at id, so a folder's count and path do not need to match the
                // stored row.
                return "DELETE FROM `video_folder_info` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final VideoFolderInfo value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
    }

    @Override
    public void insert(final VideoFolderInfo... folderInfo) {
        __db.assertNotSuspendingTransaction();
        // One transaction covers the batch. Either every folder is written, or, on an exception
        // before setTransactionSuccessful, none is.
        __db.beginTransaction();
        try {
            __insertionAdapterOfVideoFolderInfo.insert(folderInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final VideoFolderInfo... folderInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The DELETE runs once per entity; the count of removed rows is dropped.
            __deletionAdapterOfVideoFolderInfo.handleMultiple(folderInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<VideoFolderInfo> getAll() {
        final String _sql = "SELECT * FROM video_folder_info";
        // Zero argument slots. The finally block releases the pooled query after the cursor is
        // closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // An empty table yields an empty list, not null.
            final List<VideoFolderInfo> _result = new ArrayList<VideoFolderInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverterVideoFolderInfo(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private VideoFolderInfo __entityCursorConverterVideoFolderInfo(Cursor _cursor) {
        // Columns are found by name, and a missing one throws rather than reading the wrong
        // column.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfVideoCount = CursorUtil.getColumnIndexOrThrow(_cursor, "video_count");
        final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
        final String _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpVideoCount = _cursor.getInt(_cursorIndexOfVideoCount);
        final String _tmpPath = _cursor.getString(_cursorIndexOfPath);
        // The constructor takes only id and count, so path must be set through the setter or the
        // stored value would be lost.
        final VideoFolderInfo _entity = new VideoFolderInfo(_tmpId, _tmpVideoCount);
        _entity.setPath(_tmpPath);
        return _entity;
    }
}
