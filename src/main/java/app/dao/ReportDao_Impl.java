/*
 * Implements ReportDao with Room on the transfer_object table. Inserts and deletes each run in
 * their own write transaction. The size sums and the received list come back as LiveData that
 * Room's invalidation tracker queries again whenever the table changes. The insertion adapter
 * binds a TransferObject's fields to the 14 placeholders in column order, and the list query
 * rebuilds TransferObjects from the cursor by column name.
 */
package app.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvino.transfer.protocol.TransferObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ReportDao on the transfer_object table of TransferObjectDatabase.
 */
public final class ReportDao_Impl implements ReportDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT statement and binds each TransferObject passed to insert.
   */
  private final EntityInsertionAdapter<TransferObject> __insertionAdapterOfTransferObject;

  public ReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTransferObject = new EntityInsertionAdapter<TransferObject>(__db) {
      @Override
      public String createQuery() {
        // nullif turns the unset id 0 into NULL, so SQLite assigns the next id.
        return "INSERT OR ABORT INTO `transfer_object` (`fromSid`,`fromDid`,`toSid`,`toDid`,`fromPath`,`toPath`,`displayName`,`type`,`fileSize`,`currentSize`,`state`,`timestamp`,`objectJson`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransferObject value) {
        // Placeholders are 1-based and follow the column list in createQuery. Only toPath and
        // objectJson are bound as NULL when absent.
        stmt.bindString(1, value.getFromSid());
        stmt.bindString(2, value.getFromDid());
        stmt.bindString(3, value.getToSid());
        stmt.bindString(4, value.getToDid());
        stmt.bindString(5, value.getFromPath());
        if (value.getToPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getToPath());
        }
        stmt.bindString(7, value.getDisplayName());
        stmt.bindLong(8, value.getType());
        stmt.bindLong(9, value.getFileSize());
        stmt.bindLong(10, value.getCurrentSize());
        stmt.bindLong(11, value.getState());
        stmt.bindLong(12, value.getTimestamp());
        if (value.getObjectJson() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getObjectJson());
        }
        // Any id other than 0 is written as given instead of being assigned by SQLite.
        stmt.bindLong(14, value.getId());
      }
    };
  }

  @Override
  public void insert(TransferObject transferObject) {
    // Room throws here if this blocking call is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTransferObject.insert(transferObject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<Long> getReceiveSize(String sid) {
    // Sums fileSize over the rows whose receiving sid matches; getSendSize does the same for the
    // sending side.
    return sumOf("SELECT SUM(fileSize) FROM transfer_object WHERE toSid = ?", sid);
  }

  @Override
  public LiveData<Long> getSendSize(String sid) {
    return sumOf("SELECT SUM(fileSize) FROM transfer_object WHERE fromSid = ?", sid);
  }

  @Override
  public LiveData<List<TransferObject>> getReceived(String sid) {
    // Newest first. The statement is bound once and reused each time the LiveData queries again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM transfer_object WHERE toSid = ? ORDER BY timestamp DESC", 1);
    _statement.bindString(1, sid);
    return __db.getInvalidationTracker().createLiveData(new String[]{"transfer_object"}, false, () -> {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<TransferObject> _result = new ArrayList<>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          // Columns are found by name, so the order of SELECT * does not matter. The last
          // constructor argument is always null.
          _result.add(new TransferObject(
              _cursor.getString(_cursor.getColumnIndexOrThrow("fromSid")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("fromDid")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("toSid")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("toDid")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("fromPath")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("toPath")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("displayName")),
              _cursor.getInt(_cursor.getColumnIndexOrThrow("type")),
              _cursor.getLong(_cursor.getColumnIndexOrThrow("fileSize")),
              _cursor.getLong(_cursor.getColumnIndexOrThrow("currentSize")),
              _cursor.getInt(_cursor.getColumnIndexOrThrow("state")),
              _cursor.getLong(_cursor.getColumnIndexOrThrow("timestamp")),
              _cursor.getString(_cursor.getColumnIndexOrThrow("objectJson")),
              _cursor.getInt(_cursor.getColumnIndexOrThrow("id")),
              null));
        }
        return _result;
      } finally {
        _cursor.close();
      }
    });
  }

  @Override
  public void delete(int id) {
    __db.assertNotSuspendingTransaction();
    // A delete of an id that no row has changes nothing. The statement is closed in finally even
    // when the delete throws.
    final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM transfer_object WHERE id = ?");
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      try {
        _stmt.close();
      } catch (IOException ignored) {
      }
    }
  }

  // The LiveData runs the query again whenever transfer_object changes; an empty sum is null.
  private LiveData<Long> sumOf(String sql, String sid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    _statement.bindString(1, sid);
    return __db.getInvalidationTracker().createLiveData(new String[]{"transfer_object"}, false, () -> {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getLong(0) : null;
      } finally {
        _cursor.close();
      }
    });
  }
}
