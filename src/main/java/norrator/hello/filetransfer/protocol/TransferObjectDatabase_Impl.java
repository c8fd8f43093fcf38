/*
 * Room's open helper and DAO access for the transfer_object table at schema version 6.
 * createOpenHelper wires a RoomOpenHelper delegate that creates the table on a fresh database,
 * drops it when Room rebuilds, and on each open checks that the live table matches the expected
 * columns. clearAllTables empties the table and then compacts the file. transferObjectDao creates
 * a single ReportDao_Impl lazily and shares it between threads.
 */
package norrator.hello.filetransfer.protocol;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import app.dao.ReportDao;
import app.dao.ReportDao_Impl;

/**
 * Creates and checks the transfer_object table of schema version 6 and hands out its DAO.
 */
public final class TransferObjectDatabase_Impl extends TransferObjectDatabase {
  /**
   * This hash is stored in room_master_table and passed to RoomOpenHelper as both identity hashes.
   * On open, Room compares the stored value with it to detect a schema that does not match.
   */
  private static final String IDENTITY_HASH = "5b1e0b3f7c2a4d6e8f90a1b2c3d4e5f6";

  /**
   * volatile so that the unlocked first check in transferObjectDao sees a fully built DAO.
   */
  private volatile ReportDao _reportDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 6 is the schema version. Opening a database at a different version goes through Room's
    // migration handling.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only toPath and objectJson may be NULL. id is an autoincrement primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transfer_object` (`fromSid` TEXT NOT NULL, `fromDid` TEXT NOT NULL, `toSid` TEXT NOT NULL, `toDid` TEXT NOT NULL, `fromPath` TEXT NOT NULL, `toPath` TEXT, `displayName` TEXT NOT NULL, `type` INTEGER NOT NULL, `fileSize` INTEGER NOT NULL, `currentSize` INTEGER NOT NULL, `state` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `objectJson` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one identity row, however often this
        // runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `transfer_object`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open database for the base class and starts the tracker that notifies
        // observers of changes to transfer_object.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 14, one slot for each column listed below.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(14);
        String[][] columns = {{"fromSid", "TEXT"}, {"fromDid", "TEXT"}, {"toSid", "TEXT"}, {"toDid", "TEXT"},
            {"fromPath", "TEXT"}, {"toPath", "TEXT"}, {"displayName", "TEXT"}, {"type", "INTEGER"},
            {"fileSize", "INTEGER"}, {"currentSize", "INTEGER"}, {"state", "INTEGER"},
            {"timestamp", "INTEGER"}, {"objectJson", "TEXT"}, {"id", "INTEGER"}};
        for (String[] column : columns) {
          // notNull is the negation of this flag, so every column except these two must be
          // non-null. This matches the CREATE TABLE statement.
          boolean nullable = column[0].equals("toPath") || column[0].equals("objectJson");
          // id gets primary-key position 1 and every other column gets 0. Any difference from the
          // live table in type, nullability or key makes the check fail.
          _columns.put(column[0], new TableInfo.Column(column[0], column[1], !nullable,
              column[0].equals("id") ? 1 : 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        final TableInfo _info = new TableInfo("transfer_object", _columns,
            new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "transfer_object");
        if (!_info.equals(_existing)) {
          // On a mismatch, the message prints both the expected and the found table info, so the
          // differing column can be seen.
          return new RoomOpenHelper.ValidationResult(false, "transfer_object(com.elvino.transfer.protocol.TransferObject).\n"
              + " Expected:\n" + _info + "\n Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the actual SQLite helper, using the database name
    // and this callback.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Tracks only transfer_object, with no shadow tables or views.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "transfer_object");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete and VACUUM below can take a long
    // time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `transfer_object`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends so the deletions are flushed out of the
      // write-ahead log.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM only runs outside a transaction, because SQLite refuses to run VACUUM inside one,
      // for example when a caller's own transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ReportDao transferObjectDao() {
    // Double-checked locking: the common case returns without locking, and the second check under
    // the lock stops two threads from each creating a DAO.
    if (_reportDao != null) {
      return _reportDao;
    }
    synchronized (this) {
      if (_reportDao == null) {
        _reportDao = new ReportDao_Impl(this);
      }
      return _reportDao;
    }
  }
}
