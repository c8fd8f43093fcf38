/*
 * Room data access for the video_collection_info table, which holds a videoId and a
 * collection_time per entry. Writes go through an insert adapter, a delete adapter keyed on
 * videoId, and a shared clear statement, each inside its own transaction that is marked successful
 * before ending in finally. getAll reads the table through a pooled RoomSQLiteQuery and a cursor,
 * building entities from named columns.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorverel.transfer.feature.mediadata.database.entity.VideoCollectionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection entries matched by videoId.
 */
public final class VideoCollectionDaoImpl implements CollectionVideoInfoDao {
    /**
     * Unlike the other fields, the database and the clear statement are public. Code outside this
     * class can reach them directly.
     */
    public final RoomDatabase __db;

    public final SharedSQLiteStatement __preparedStmtOfClear;

    private final EntityInsertionAdapter<VideoCollectionInfo> __insertionAdapterOfVideoCollectionInfo;

    private final EntityDeletionOrUpdateAdapter<VideoCollectionInfo> __deletionAdapterOfVideoCollectionInfo;

    public VideoCollectionDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVideoCollectionInfo = new EntityInsertionAdapter<VideoCollectionInfo>(__db) {
            @Override
            public String createQuery() {
                // A conflicting entry is replaced instead of failing, so collecting the same video
                // again can refresh its collection_time.
                return "INSERT OR REPLACE INTO `video_collection_info` (`videoId`,`collection_time`) VALUES (?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final VideoCollectionInfo value) {
                if (value.getVideoId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getVideoId());
                }
                stmt.bindLong(2, value.getCollectionTime());
            }
        };
        this.__deletionAdapterOfVideoCollectionInfo = new EntityDeletionOrUpdateAdapter<VideoCollectionInfo>(__db) {
            @Override
            public String createQuery() {
                // Only videoId is compared, and a null videoId binds NULL, which removes nothing.
                return "DELETE FROM `video_collection_info` WHERE `videoId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final VideoCollectionInfo value) {
                if (value.getVideoId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getVideoId());
                }
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Clears the whole table. The lowercase "Delete" is accepted because SQL keywords
                // are case-insensitive.
                final String _query = "Delete FROM video_collection_info";
                return _query;
            }
        };
    }

    @Override
    public void insert(final VideoCollectionInfo... collectionInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfVideoCollectionInfo.insert(collectionInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final VideoCollectionInfo... collectionInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfVideoCollectionInfo.handleMultiple(collectionInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Clears every entry inside a transaction. The shared statement is released after
     * endTransaction even if execution throws.
     */
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClear.release(_stmt);
        }
    }

    public List<VideoCollectionInfo> getAll() {
        final String _sql = "SELECT * FROM video_collection_info";
        // Takes a pooled query object with zero bind arguments. It must be released, which the
        // finally block does after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Runs without a cancellation signal and without copying the cursor, so the cursor stays
        // open on the database until the finally block closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up once by name before the loop. A missing column throws
            // instead of returning -1.
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
            final int _cursorIndexOfCollectionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_time");
            // The list is sized from the row count. An empty table gives an empty list, never
            // null.
            final List<VideoCollectionInfo> _result = new ArrayList<VideoCollectionInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final VideoCollectionInfo _item;
                final String _tmpVideoId;
                _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
                final long _tmpCollectionTime;
                _tmpCollectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
                // Each entity is built from the row's videoId and collection_time in constructor
                // order. A NULL videoId comes back as a null String.
                _item = new VideoCollectionInfo(_tmpVideoId,_tmpCollectionTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
