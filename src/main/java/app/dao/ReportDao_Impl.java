package app.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvino.transfer.protocol.TransferObject;

/**
 * ReportDao on the transfer_object table of TransferObjectDatabase.
 */
public final class ReportDao_Impl implements ReportDao {
  private final RoomDatabase __db;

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
        stmt.bindLong(14, value.getId());
      }
    };
  }

  @Override
  public void insert(TransferObject transferObject) {
    __db.assertNotSuspendingTransaction();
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
    return sumOf("SELECT SUM(fileSize) FROM transfer_object WHERE toSid = ?", sid);
  }

  @Override
  public LiveData<Long> getSendSize(String sid) {
    return sumOf("SELECT SUM(fileSize) FROM transfer_object WHERE fromSid = ?", sid);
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
