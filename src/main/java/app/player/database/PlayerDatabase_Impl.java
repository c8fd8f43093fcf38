/*
 * Builds Room's open helper for the translate_language_model and translate_content_model tables at
 * schema version 1. On a new file it creates both tables. On open it checks each existing table
 * against the TABLES description. onOpen keeps the open database and starts the invalidation
 * tracker, which watches both tables for writes. Each DAO is built on first request and then
 * reused. clearAllTables empties both tables in one transaction.
 */
package app.player.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import app.player.history.LanguageDao;
import app.player.history.LanguageDao_Impl;
import app.player.history.TranslateContentDao;
import app.player.history.TranslateContentDao_Impl;

/**
 * Creates and checks the translate_language_model and translate_content_model tables of schema
 * version 1 and hands out their DAOs.
 */
public final class PlayerDatabase_Impl extends PlayerDatabase {
  /**
   * Written into room_master_table by createAllTables and passed to RoomOpenHelper as both the
   * identity hash and the legacy hash, which it checks against the stored row when opening.
   */
  private static final String IDENTITY_HASH = "7c4f1d2e9a8b3c5d6e7f8091a2b3c4d5";
  /**
   * Each entry starts with a one-item row holding the table name, followed by column name and type
   * pairs in CREATE order. onValidateSchema treats the first pair as the primary key, so this must
   * stay in step with createAllTables.
   */
  private static final String[][][] TABLES = {
      {{"translate_language_model"}, {"languageCode", "TEXT"}, {"languageName", "TEXT"}, {"languageNameCN", "TEXT"}, {"timestamp", "INTEGER"}},
      {{"translate_content_model"}, {"id", "TEXT"}, {"translateLangMap", "TEXT"}, {"timestamp", "INTEGER"}}};

  /**
   * Null until the matching getter below builds the DAO.
   */
  private volatile LanguageDao _languageDao;
  private volatile TranslateContentDao _translateContentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version this class creates and validates.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `translate_language_model` (`languageCode` TEXT NOT NULL, `languageName` TEXT NOT NULL, `languageNameCN` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`languageCode`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `translate_content_model` (`id` TEXT NOT NULL, `translateLangMap` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps the master table at a single row holding the hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `translate_language_model`");
        _db.execSQL("DROP TABLE IF EXISTS `translate_content_model`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised, because the tracker works on this
        // open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        for (String[][] table : TABLES) {
          final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>();
          // For example, for translate_content_model, i == 1 is id with key position 1, while
          // translateLangMap and timestamp get 0. Every column is marked not null to match the NOT
          // NULL in the CREATE statements.
          for (int i = 1; i < table.length; i++) {
            _columns.put(table[i][0], new TableInfo.Column(table[i][0], table[i][1], true, i == 1 ? 1 : 0, null, TableInfo.CREATED_FROM_ENTITY));
          }
          final TableInfo _info = new TableInfo(table[0][0], _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
          final TableInfo _existing = TableInfo.read(_db, table[0][0]);
          // A different column name, type, nullability or key position fails validation at the
          // first mismatching table. The message shows the expected and the found schema.
          if (!_info.equals(_existing)) {
            return new RoomOpenHelper.ValidationResult(false, table[0][0] + ".\n Expected:\n" + _info + "\n Found:\n" + _existing);
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Shadow-table and view maps are empty; writes to the two named tables notify observers.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "translate_language_model", "translate_content_model");
  }

  @Override
  public void clearAllTables() {
    // Room's main-thread check runs before any work starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction. If either throws, setTransactionSuccessful is skipped
      // and endTransaction in finally rolls both back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `translate_language_model`");
      _db.execSQL("DELETE FROM `translate_content_model`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public LanguageDao languageDao() {
    // The null check under the instance lock builds at most one DAO per database.
    synchronized (this) {
      if (_languageDao == null) {
        _languageDao = new LanguageDao_Impl(this);
      }
      return _languageDao;
    }
  }

  @Override
  public TranslateContentDao translateContentDao() {
    synchronized (this) {
      if (_translateContentDao == null) {
        _translateContentDao = new TranslateContentDao_Impl(this);
      }
      return _translateContentDao;
    }
  }
}
