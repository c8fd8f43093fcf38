/*
 * Implements Mp3ConvertInfoDao on a RoomDatabase with two adapters built once in the constructor.
 * The insert adapter runs INSERT OR REPLACE binding videoId, audioId and addDate. The delete
 * adapter binds only audioId. insert and delete each wrap their whole vararg batch in one
 * transaction, after asserting they are not inside a suspending transaction.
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

import com.dorverel.transfer.feature.mediadata.database.entity.audio.Mp3ConvertInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Statements for mp3_convert_info, rows matched by audioId.
 */
public final class Mp3ConvertInfoDaoImpl implements Mp3ConvertInfoDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Mp3ConvertInfo> __insertionAdapterOfMp3ConvertInfo;

    private final EntityDeletionOrUpdateAdapter<Mp3ConvertInfo> __deletionAdapterOfMp3ConvertInfo;

    public Mp3ConvertInfoDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfMp3ConvertInfo = new EntityInsertionAdapter<Mp3ConvertInfo>(database) {
            @Override
            public String createQuery() {
                // An insert that clashes with an existing row on a unique key replaces that row
                // instead of failing.
                return "INSERT OR REPLACE INTO `mp3_convert_info` (`videoId`,`audioId`,`addDate`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Mp3ConvertInfo value) {
                if (value.getVideoId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getVideoId());
                }
                if (value.getAudioId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAudioId());
                }
                // addDate is a primitive long, so it is always bound and never NULL; the two ids
                // may be NULL.
                stmt.bindLong(3, value.getAddDate());
            }
        };
        this.__deletionAdapterOfMp3ConvertInfo = new EntityDeletionOrUpdateAdapter<Mp3ConvertInfo>(database) {
            @Override
            public String createQuery() {
                // Only audioId picks the row, so the videoId and addDate of the passed entities
                // are ignored.
                return "DELETE FROM `mp3_convert_info` WHERE `audioId` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final Mp3ConvertInfo value) {
                if (value.getAudioId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAudioId());
                }
            }
        };
    }

    @Override
    public void insert(final Mp3ConvertInfo... convertInfo) {
        __db.assertNotSuspendingTransaction();
        // All entities commit together. An exception before setTransactionSuccessful makes
        // endTransaction roll back the whole batch.
        __db.beginTransaction();
        try {
            __insertionAdapterOfMp3ConvertInfo.insert(convertInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final Mp3ConvertInfo... convertInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the DELETE once per entity and discards the count, so an audioId with no row
            // fails silently.
            __deletionAdapterOfMp3ConvertInfo.handleMultiple(convertInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
