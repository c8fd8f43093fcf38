/*
 * Defines the concrete media database on Room's SQLite helpers: its open-helper delegate creates,
 * drops, opens and validates ten tables for video info, video history, video collections, video
 * folders, playlists with a playlist-to-video link table, audio info, audio folders, audio history
 * and mp3 conversion records. When a connection opens, the delegate stores it, enables foreign-key
 * enforcement and starts the invalidation tracker, which watches the same ten tables that
 * createInvalidationTracker lists. clearAllTables empties every table in one transaction, then
 * checkpoints and vacuums the file. Each DAO accessor builds its DAO once, on first call, bound to
 * this database, and hands the same instance to every later caller.
 */
package com.dorverel.transfer.feature.mediadata.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.media.dao.AudioFolderDaoImpl;
import app.media.dao.AudioDaoImpl;
import app.media.dao.AudioHistoryDaoImpl;
import app.media.dao.HistoryVideoInfoDaoImpl;
import app.media.dao.Mp3ConvertInfoDaoImpl;
import app.media.dao.AudioFolderInfoDao;
import app.media.dao.AudioInfoDao;
import app.media.dao.CollectionVideoInfoDao;
import app.media.dao.HistoryAudioInfoDao;
import app.media.dao.Mp3ConvertInfoDao;
import app.media.dao.VideoFolderInfoDao;
import app.media.dao.PlaylistDao;
import app.media.dao.VideoCollectionDaoImpl;
import app.media.dao.VideoFolderInfoDaoImpl;
import app.media.dao.VideoHistoryDao;
import app.media.dao.VideoInfoDao;
import app.media.dao.VideoInfoDaoImpl;
import app.media.dao.VideoPlaylistDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete subclass of MediaDatabase that supplies the open helper, the invalidation tracker,
 * table clearing and one lazily built DAO per accessor method.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MediaDatabase_Impl extends MediaDatabase {
  // Each DAO field stays null until its accessor's first call. It is volatile so that the unlocked
  // first read in the accessor sees a DAO that is fully constructed once another thread has
  // published it inside the synchronized block.
  public volatile VideoInfoDao _videoInfoDao;

  // Filled by historyVideoInfoDao() with a HistoryVideoInfoDaoImpl; the field name and the
  // interface name differ, so search by accessor rather than by type.
  public volatile VideoHistoryDao _historyVideoInfoDao;

  public volatile CollectionVideoInfoDao _collectionVideoInfoDao;

  public volatile VideoFolderInfoDao _videoFolderInfoDao;

  // Filled by videoPlaylistDao(); the DAO behind it works on video_play_list and, through the
  // cascade, on playlist_video_cross_ref.
  public volatile PlaylistDao _videoPlaylistDao;

  public volatile AudioInfoDao _audioInfoDao;

  public volatile AudioFolderInfoDao _audioFolderInfoDao;

  public volatile HistoryAudioInfoDao _historyAudioInfoDao;

  // Filled by mp3ConvertInfoDao(); rows it writes depend on audio_info because of the cascading
  // foreign key on audioId.
  public volatile Mp3ConvertInfoDao _mp3ConvertInfoDao;

  // Builds the helper but opens nothing: the delegate's hooks run only when a readable or writable
  // database is first requested from the returned helper. The context, name and helper factory all
  // come from the configuration Room passes in.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for schema version 4. When a database is opened, RoomOpenHelper
    // compares the hash stored in room_master_table with the two strings passed after the
    // delegate. Any change to the table SQL below therefore needs matching changes to the inserted
    // hash, to those arguments and to onValidateSchema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Primary key is the text id. The columns that take NOT NULL here must be declared notNull
        // true in onValidateSchema, and the rest false; is_encrpypted, for example, is nullable on
        // both sides. A change on only one side makes validation fail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_info` (`id` TEXT NOT NULL, `duration_time` INTEGER NOT NULL, `parent_folder` TEXT, `date_modify` INTEGER NOT NULL, `resolution` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `rotation_degrees` INTEGER NOT NULL, `size` INTEGER NOT NULL, `mime_type` TEXT, `is_external_sd` INTEGER NOT NULL, `is_encrpypted` INTEGER, `is_new` INTEGER NOT NULL, `is_load_detail` INTEGER NOT NULL, `audio_path` TEXT, `thumbnail_path` TEXT, `is_hidden` INTEGER NOT NULL, `no_meida` INTEGER NOT NULL, `path` TEXT, `title` TEXT, `media_id` TEXT, `ext` TEXT, PRIMARY KEY(`id`))");
        // The path and parent_folder indexes appear again as expected indices in onValidateSchema
        // under exactly these names. Renaming one side alone fails validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_info_path` ON `video_info` (`path`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_info_parent_folder` ON `video_info` (`parent_folder`)");
        // Keyed by videoId with no foreign key to video_info, so deleting a video row leaves its
        // history row in place. The subtitle, mode and decoder columns are nullable and can stay
        // unset.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_history_info` (`videoId` TEXT NOT NULL, `current_pos` INTEGER NOT NULL, `play_time` INTEGER NOT NULL, `subbtitle_path` TEXT, `subbtitle_offset` INTEGER, `subbtitle_text_size` INTEGER, `subttitle_color` INTEGER, `video_mode` INTEGER, `decoder_type` INTEGER, `select_subtitle_id_or_path` TEXT, `audio_track_id` TEXT, PRIMARY KEY(`videoId`))");
        // One row per videoId with its collection time. As with the history table, no foreign key
        // ties it to video_info.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_collection_info` (`videoId` TEXT NOT NULL, `collection_time` INTEGER NOT NULL, PRIMARY KEY(`videoId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_folder_info` (`id` TEXT NOT NULL, `video_count` INTEGER NOT NULL, `path` TEXT, PRIMARY KEY(`id`))");
        // name and cover are NOT NULL, so inserting a playlist without them fails.
        // last_play_video_id, file_type and description may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `video_play_list` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `cover` TEXT NOT NULL, `dateAdd` INTEGER NOT NULL, `sortType` INTEGER NOT NULL, `is_desc` INTEGER NOT NULL, `last_play_video_id` TEXT, `file_type` INTEGER, `description` TEXT, PRIMARY KEY(`id`))");
        // The composite primary key lets a video appear at most once in a given playlist. ON
        // DELETE CASCADE removes a playlist's link rows when the playlist row is deleted, but only
        // on connections where onOpen has turned foreign_keys on. videoId has no foreign key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_video_cross_ref` (`playlistId` TEXT NOT NULL, `videoId` TEXT NOT NULL, `addDate` INTEGER NOT NULL, `playOrder` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `videoId`), FOREIGN KEY(`playlistId`) REFERENCES `video_play_list`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_playlistId` ON `playlist_video_cross_ref` (`playlistId`)");
        // The composite key leads with playlistId, so lookups by video alone need this separate
        // videoId index.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_videoId` ON `playlist_video_cross_ref` (`videoId`)");
        // Shares the common media columns with video_info (id, path, title, size, flags) and adds
        // artist and album fields, whose ids are NOT NULL integers. Path and parent_folder are
        // indexed the same way as for video.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `audio_info` (`id` TEXT NOT NULL, `duration_time` INTEGER NOT NULL, `parent_folder` TEXT, `date_modify` INTEGER NOT NULL, `size` INTEGER NOT NULL, `mime_type` TEXT, `is_external_sd` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `is_hidden` INTEGER NOT NULL, `artist` TEXT, `artist_id` INTEGER NOT NULL, `album` TEXT, `album_id` INTEGER NOT NULL, `no_meida` INTEGER NOT NULL, `path` TEXT, `title` TEXT, `media_id` TEXT, `ext` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_audio_info_path` ON `audio_info` (`path`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_audio_info_parent_folder` ON `audio_info` (`parent_folder`)");
        // Keyed by folder id; audio_count is NOT NULL and path may be null, the same layout as
        // video_folder_info.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `audio_folder_info` (`id` TEXT NOT NULL, `audio_count` INTEGER NOT NULL, `path` TEXT, PRIMARY KEY(`id`))");
        // Keyed by audioId with only a play time, and no foreign key to audio_info.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `audio_history_info` (`audioId` TEXT NOT NULL, `play_time` INTEGER NOT NULL, PRIMARY KEY(`audioId`))");
        // The primary key is audioId, not videoId, so each audio row has at most one conversion
        // record while one videoId may appear in several. Deleting an audio_info row cascades to
        // its record here while foreign keys are on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mp3_convert_info` (`videoId` TEXT NOT NULL, `audioId` TEXT NOT NULL, `addDate` INTEGER NOT NULL, PRIMARY KEY(`audioId`), FOREIGN KEY(`audioId`) REFERENCES `audio_info`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // room_master_table holds the schema hash in a single row with the fixed id 42. INSERT OR
        // REPLACE overwrites that row instead of adding a second one when this runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '49b35ca096baf56ac5ad5c2d3c56df50')");
      }

      // Drops the ten data tables but leaves room_master_table, then notifies each registered
      // callback through onDestructiveMigration. Every data row is lost here, so callbacks are the
      // only place to react to that.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `video_info`");
        _db.execSQL("DROP TABLE IF EXISTS `video_history_info`");
        _db.execSQL("DROP TABLE IF EXISTS `video_collection_info`");
        _db.execSQL("DROP TABLE IF EXISTS `video_folder_info`");
        _db.execSQL("DROP TABLE IF EXISTS `video_play_list`");
        _db.execSQL("DROP TABLE IF EXISTS `playlist_video_cross_ref`");
        _db.execSQL("DROP TABLE IF EXISTS `audio_info`");
        _db.execSQL("DROP TABLE IF EXISTS `audio_folder_info`");
        _db.execSQL("DROP TABLE IF EXISTS `audio_history_info`");
        _db.execSQL("DROP TABLE IF EXISTS `mp3_convert_info`");
        // mCallbacks is null when no callbacks were registered, so the loop is guarded. The size
        // is read once, before the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // RoomOpenHelper runs this after createAllTables on a brand-new database, so callbacks see
      // the finished schema. It does nothing without registered callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, new or existing. The order matters: the connection is stored first,
      // constraints are enabled next, and then the tracker is set up before user callbacks run, so
      // a callback that queries already works with foreign keys enforced.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection for the tables listed in
        // createInvalidationTracker, so observers can hear about writes to them.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Clears any full-text-search sync triggers before migrations run. This schema declares no
      // such tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // No work is needed after migrations, because Room revalidates the schema through
      // onValidateSchema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table in creation order, builds the expected TableInfo (columns, foreign keys,
      // indices), reads the real one with TableInfo.read and compares them. The first mismatch
      // returns an invalid result whose message shows both sides; only when all ten match is the
      // result valid. An invalid result stops the database from opening.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Sized to video_info's 22 columns. Each Column takes the name, the SQL type, notNull, the
        // position in the primary key (1 for the first key column, 0 for none), the default value
        // (null here) and the source. For example, id is TEXT, not null and at position 1,
        // matching "id TEXT NOT NULL … PRIMARY KEY(id)".
        final HashMap<String, TableInfo.Column> _columnsVideoInfo = new HashMap<String, TableInfo.Column>(22);
        _columnsVideoInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("duration_time", new TableInfo.Column("duration_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("parent_folder", new TableInfo.Column("parent_folder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("date_modify", new TableInfo.Column("date_modify", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("rotation_degrees", new TableInfo.Column("rotation_degrees", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("is_external_sd", new TableInfo.Column("is_external_sd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is false because the CREATE statement omits NOT NULL for this column; the two
        // must agree exactly.
        _columnsVideoInfo.put("is_encrpypted", new TableInfo.Column("is_encrpypted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("is_load_detail", new TableInfo.Column("is_load_detail", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("audio_path", new TableInfo.Column("audio_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("thumbnail_path", new TableInfo.Column("thumbnail_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("is_hidden", new TableInfo.Column("is_hidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("no_meida", new TableInfo.Column("no_meida", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("media_id", new TableInfo.Column("media_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoInfo.put("ext", new TableInfo.Column("ext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // video_info declares no foreign keys, so an empty set is expected; an FK added to the
        // real table alone would fail this check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoInfo = new HashSet<TableInfo.Index>(2);
        _indicesVideoInfo.add(new TableInfo.Index("index_video_info_path", false, Arrays.asList("path")));
        _indicesVideoInfo.add(new TableInfo.Index("index_video_info_parent_folder", false, Arrays.asList("parent_folder")));
        final TableInfo _infoVideoInfo = new TableInfo("video_info", _columnsVideoInfo, _foreignKeysVideoInfo, _indicesVideoInfo);
        // Reads the live table's columns, foreign keys and indices from the open database and
        // compares them to the expected description with equals.
        final TableInfo _existingVideoInfo = TableInfo.read(_db, "video_info");
        if (! _infoVideoInfo.equals(_existingVideoInfo)) {
          // The message starts with the table name and the entity class string, then prints the
          // expected and found descriptions so the differing column or index can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "video_info(com.heflash.feature.mediadata.database.entity.VideoInfo).\n"
                  + " Expected:\n" + _infoVideoInfo + "\n"
                  + " Found:\n" + _existingVideoInfo);
        }
        // Eleven columns. Only videoId, current_pos and play_time are not null; every subtitle,
        // mode, decoder and track column is nullable, as created.
        final HashMap<String, TableInfo.Column> _columnsVideoHistoryInfo = new HashMap<String, TableInfo.Column>(11);
        _columnsVideoHistoryInfo.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("current_pos", new TableInfo.Column("current_pos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("play_time", new TableInfo.Column("play_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("subbtitle_path", new TableInfo.Column("subbtitle_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("subbtitle_offset", new TableInfo.Column("subbtitle_offset", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("subbtitle_text_size", new TableInfo.Column("subbtitle_text_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("subttitle_color", new TableInfo.Column("subttitle_color", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("video_mode", new TableInfo.Column("video_mode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("decoder_type", new TableInfo.Column("decoder_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("select_subtitle_id_or_path", new TableInfo.Column("select_subtitle_id_or_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistoryInfo.put("audio_track_id", new TableInfo.Column("audio_track_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoHistoryInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoHistoryInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoHistoryInfo = new TableInfo("video_history_info", _columnsVideoHistoryInfo, _foreignKeysVideoHistoryInfo, _indicesVideoHistoryInfo);
        final TableInfo _existingVideoHistoryInfo = TableInfo.read(_db, "video_history_info");
        if (! _infoVideoHistoryInfo.equals(_existingVideoHistoryInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "video_history_info(com.heflash.feature.mediadata.database.entity.VideoHistoryInfo).\n"
                  + " Expected:\n" + _infoVideoHistoryInfo + "\n"
                  + " Found:\n" + _existingVideoHistoryInfo);
        }
        // Two columns, videoId as the sole key column at position 1, with no foreign keys or
        // indices expected.
        final HashMap<String, TableInfo.Column> _columnsVideoCollectionInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsVideoCollectionInfo.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoCollectionInfo.put("collection_time", new TableInfo.Column("collection_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoCollectionInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoCollectionInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoCollectionInfo = new TableInfo("video_collection_info", _columnsVideoCollectionInfo, _foreignKeysVideoCollectionInfo, _indicesVideoCollectionInfo);
        final TableInfo _existingVideoCollectionInfo = TableInfo.read(_db, "video_collection_info");
        if (! _infoVideoCollectionInfo.equals(_existingVideoCollectionInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "video_collection_info(com.heflash.feature.mediadata.database.entity.VideoCollectionInfo).\n"
                  + " Expected:\n" + _infoVideoCollectionInfo + "\n"
                  + " Found:\n" + _existingVideoCollectionInfo);
        }
        // Three columns; path is the only nullable one, matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsVideoFolderInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsVideoFolderInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoFolderInfo.put("video_count", new TableInfo.Column("video_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoFolderInfo.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoFolderInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoFolderInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoFolderInfo = new TableInfo("video_folder_info", _columnsVideoFolderInfo, _foreignKeysVideoFolderInfo, _indicesVideoFolderInfo);
        final TableInfo _existingVideoFolderInfo = TableInfo.read(_db, "video_folder_info");
        if (! _infoVideoFolderInfo.equals(_existingVideoFolderInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "video_folder_info(com.heflash.feature.mediadata.database.entity.VideoFolderInfo).\n"
                  + " Expected:\n" + _infoVideoFolderInfo + "\n"
                  + " Found:\n" + _existingVideoFolderInfo);
        }
        // Nine columns. name and cover are expected notNull, mirroring their NOT NULL in
        // createAllTables.
        final HashMap<String, TableInfo.Column> _columnsVideoPlayList = new HashMap<String, TableInfo.Column>(9);
        _columnsVideoPlayList.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlayList.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlayList.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlayList.put("dateAdd", new TableInfo.Column("dateAdd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlayList.put("sortType", new TableInfo.Column("sortType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlayList.put("is_desc", new TableInfo.Column("is_desc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlayList.put("last_play_video_id", new TableInfo.Column("last_play_video_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlayList.put("file_type", new TableInfo.Column("file_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoPlayList.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoPlayList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoPlayList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoPlayList = new TableInfo("video_play_list", _columnsVideoPlayList, _foreignKeysVideoPlayList, _indicesVideoPlayList);
        final TableInfo _existingVideoPlayList = TableInfo.read(_db, "video_play_list");
        if (! _infoVideoPlayList.equals(_existingVideoPlayList)) {
          return new RoomOpenHelper.ValidationResult(false, "video_play_list(com.heflash.feature.mediadata.database.entity.Playlist).\n"
                  + " Expected:\n" + _infoVideoPlayList + "\n"
                  + " Found:\n" + _existingVideoPlayList);
        }
        // Both key columns carry positions: playlistId is 1 and videoId is 2, mirroring PRIMARY
        // KEY(playlistId, videoId). Swapping either the numbers or the SQL order alone fails
        // validation.
        final HashMap<String, TableInfo.Column> _columnsPlaylistVideoCrossRef = new HashMap<String, TableInfo.Column>(4);
        _columnsPlaylistVideoCrossRef.put("playlistId", new TableInfo.Column("playlistId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistVideoCrossRef.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistVideoCrossRef.put("addDate", new TableInfo.Column("addDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistVideoCrossRef.put("playOrder", new TableInfo.Column("playOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistVideoCrossRef = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the on-delete action, the on-update action, the
        // local columns and the referenced columns. CASCADE and NO ACTION must match the clauses
        // in the CREATE statement.
        _foreignKeysPlaylistVideoCrossRef.add(new TableInfo.ForeignKey("video_play_list", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPlaylistVideoCrossRef = new HashSet<TableInfo.Index>(2);
        // Both link-table indices are expected as non-unique, single-column indices under the same
        // names used in createAllTables.
        _indicesPlaylistVideoCrossRef.add(new TableInfo.Index("index_playlist_video_cross_ref_playlistId", false, Arrays.asList("playlistId")));
        _indicesPlaylistVideoCrossRef.add(new TableInfo.Index("index_playlist_video_cross_ref_videoId", false, Arrays.asList("videoId")));
        final TableInfo _infoPlaylistVideoCrossRef = new TableInfo("playlist_video_cross_ref", _columnsPlaylistVideoCrossRef, _foreignKeysPlaylistVideoCrossRef, _indicesPlaylistVideoCrossRef);
        final TableInfo _existingPlaylistVideoCrossRef = TableInfo.read(_db, "playlist_video_cross_ref");
        if (! _infoPlaylistVideoCrossRef.equals(_existingPlaylistVideoCrossRef)) {
          return new RoomOpenHelper.ValidationResult(false, "playlist_video_cross_ref(com.heflash.feature.mediadata.database.entity.PlaylistCrossRef).\n"
                  + " Expected:\n" + _infoPlaylistVideoCrossRef + "\n"
                  + " Found:\n" + _existingPlaylistVideoCrossRef);
        }
        // Eighteen columns. artist_id and album_id are expected notNull, while the artist and
        // album names are nullable.
        final HashMap<String, TableInfo.Column> _columnsAudioInfo = new HashMap<String, TableInfo.Column>(18);
        _columnsAudioInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("duration_time", new TableInfo.Column("duration_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("parent_folder", new TableInfo.Column("parent_folder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("date_modify", new TableInfo.Column("date_modify", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("is_external_sd", new TableInfo.Column("is_external_sd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("is_hidden", new TableInfo.Column("is_hidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("artist_id", new TableInfo.Column("artist_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("no_meida", new TableInfo.Column("no_meida", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("media_id", new TableInfo.Column("media_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfo.put("ext", new TableInfo.Column("ext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAudioInfo = new HashSet<TableInfo.ForeignKey>(0);
        // Same two non-unique indices as video_info, on path and parent_folder, under
        // audio-specific names.
        final HashSet<TableInfo.Index> _indicesAudioInfo = new HashSet<TableInfo.Index>(2);
        _indicesAudioInfo.add(new TableInfo.Index("index_audio_info_path", false, Arrays.asList("path")));
        _indicesAudioInfo.add(new TableInfo.Index("index_audio_info_parent_folder", false, Arrays.asList("parent_folder")));
        final TableInfo _infoAudioInfo = new TableInfo("audio_info", _columnsAudioInfo, _foreignKeysAudioInfo, _indicesAudioInfo);
        final TableInfo _existingAudioInfo = TableInfo.read(_db, "audio_info");
        if (! _infoAudioInfo.equals(_existingAudioInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "audio_info(com.heflash.feature.mediadata.database.entity.audio.AudioInfo).\n"
                  + " Expected:\n" + _infoAudioInfo + "\n"
                  + " Found:\n" + _existingAudioInfo);
        }
        // Three columns with audio_count not null, mirroring video_folder_info.
        final HashMap<String, TableInfo.Column> _columnsAudioFolderInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsAudioFolderInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioFolderInfo.put("audio_count", new TableInfo.Column("audio_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioFolderInfo.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAudioFolderInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAudioFolderInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAudioFolderInfo = new TableInfo("audio_folder_info", _columnsAudioFolderInfo, _foreignKeysAudioFolderInfo, _indicesAudioFolderInfo);
        final TableInfo _existingAudioFolderInfo = TableInfo.read(_db, "audio_folder_info");
        if (! _infoAudioFolderInfo.equals(_existingAudioFolderInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "audio_folder_info(com.heflash.feature.mediadata.database.entity.audio.AudioFolderInfo).\n"
                  + " Expected:\n" + _infoAudioFolderInfo + "\n"
                  + " Found:\n" + _existingAudioFolderInfo);
        }
        // Two columns, audioId as key position 1 and a not-null play_time.
        final HashMap<String, TableInfo.Column> _columnsAudioHistoryInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsAudioHistoryInfo.put("audioId", new TableInfo.Column("audioId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioHistoryInfo.put("play_time", new TableInfo.Column("play_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAudioHistoryInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAudioHistoryInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAudioHistoryInfo = new TableInfo("audio_history_info", _columnsAudioHistoryInfo, _foreignKeysAudioHistoryInfo, _indicesAudioHistoryInfo);
        final TableInfo _existingAudioHistoryInfo = TableInfo.read(_db, "audio_history_info");
        if (! _infoAudioHistoryInfo.equals(_existingAudioHistoryInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "audio_history_info(com.heflash.feature.mediadata.database.entity.audio.AudioHistoryInfo).\n"
                  + " Expected:\n" + _infoAudioHistoryInfo + "\n"
                  + " Found:\n" + _existingAudioHistoryInfo);
        }
        // videoId has key position 0 because only audioId is in the primary key; it is still
        // notNull, as created.
        final HashMap<String, TableInfo.Column> _columnsMp3ConvertInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsMp3ConvertInfo.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMp3ConvertInfo.put("audioId", new TableInfo.Column("audioId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMp3ConvertInfo.put("addDate", new TableInfo.Column("addDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMp3ConvertInfo = new HashSet<TableInfo.ForeignKey>(1);
        // Links audioId to audio_info.id with cascading deletes and no update action, as in the
        // CREATE statement.
        _foreignKeysMp3ConvertInfo.add(new TableInfo.ForeignKey("audio_info", "CASCADE", "NO ACTION", Arrays.asList("audioId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMp3ConvertInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMp3ConvertInfo = new TableInfo("mp3_convert_info", _columnsMp3ConvertInfo, _foreignKeysMp3ConvertInfo, _indicesMp3ConvertInfo);
        final TableInfo _existingMp3ConvertInfo = TableInfo.read(_db, "mp3_convert_info");
        if (! _infoMp3ConvertInfo.equals(_existingMp3ConvertInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "mp3_convert_info(com.heflash.feature.mediadata.database.entity.audio.Mp3ConvertInfo).\n"
                  + " Expected:\n" + _infoMp3ConvertInfo + "\n"
                  + " Found:\n" + _existingMp3ConvertInfo);
        }
        // Reached only after every table matched its expected description.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "49b35ca096baf56ac5ad5c2d3c56df50", "815d7b87c985d091a1304ba4f6007ca5");
    // Only the database name and this callback are set on the configuration; everything else keeps
    // the builder's defaults.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory in the configuration, so the same schema logic runs over
    // whichever SupportSQLiteOpenHelper implementation Room was configured with.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Both maps are empty because the schema declares no shadow (FTS) tables and no views. A new
  // table has to be added to the name list here, or observers will never hear about writes to it.
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "video_info","video_history_info","video_collection_info","video_folder_info","video_play_list","playlist_video_cross_ref","audio_info","audio_folder_info","audio_history_info","mp3_convert_info");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless the database was built to allow main-thread queries, because
    // the deletes and VACUUM below can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Deferred foreign-key checks are used only from Lollipop on; below that, enforcement is
    // switched off around the deletes instead.
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        // SQLite ignores a change to foreign_keys inside a transaction, so on older releases this
        // has to run before beginTransaction.
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Every data table is emptied, but room_master_table is not, so the schema hash survives and
      // the next open still validates.
      _db.execSQL("DELETE FROM `video_info`");
      _db.execSQL("DELETE FROM `video_history_info`");
      _db.execSQL("DELETE FROM `video_collection_info`");
      _db.execSQL("DELETE FROM `video_folder_info`");
      _db.execSQL("DELETE FROM `video_play_list`");
      _db.execSQL("DELETE FROM `playlist_video_cross_ref`");
      _db.execSQL("DELETE FROM `audio_info`");
      _db.execSQL("DELETE FROM `audio_folder_info`");
      _db.execSQL("DELETE FROM `audio_history_info`");
      _db.execSQL("DELETE FROM `mp3_convert_info`");
      // Reached only if every DELETE succeeded. If any of them throws, endTransaction rolls all of
      // them back and the tables keep their rows.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back in every case. Enforcement is restored only after this, because it
      // cannot be changed inside the transaction.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction. If the caller already holds an outer transaction, this
      // call only ended a nested one, so the vacuum is skipped and space is not reclaimed this
      // time.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation, the same in every accessor below. The unlocked read returns
  // quickly once the DAO exists. Otherwise the thread locks on this database, checks again, and
  // creates the DAO only if it is still null. If two threads race, the second finds it set and
  // both get the same instance.
  @Override
  public VideoInfoDao videoInfoDao() {
    if (_videoInfoDao != null) {
      return _videoInfoDao;
    } else {
      synchronized(this) {
        if(_videoInfoDao == null) {
          _videoInfoDao = new VideoInfoDaoImpl(this);
        }
        return _videoInfoDao;
      }
    }
  }

  // Builds a HistoryVideoInfoDaoImpl behind the VideoHistoryDao interface, using the same
  // double-checked lazy creation as videoInfoDao.
  @Override
  public VideoHistoryDao historyVideoInfoDao() {
    if (_historyVideoInfoDao != null) {
      return _historyVideoInfoDao;
    } else {
      synchronized(this) {
        if(_historyVideoInfoDao == null) {
          _historyVideoInfoDao = new HistoryVideoInfoDaoImpl(this);
        }
        return _historyVideoInfoDao;
      }
    }
  }

  // Builds a VideoCollectionDaoImpl behind CollectionVideoInfoDao, created once under the lock on
  // this database.
  @Override
  public CollectionVideoInfoDao collectionVideoInfoDao() {
    if (_collectionVideoInfoDao != null) {
      return _collectionVideoInfoDao;
    } else {
      synchronized(this) {
        if(_collectionVideoInfoDao == null) {
          _collectionVideoInfoDao = new VideoCollectionDaoImpl(this);
        }
        return _collectionVideoInfoDao;
      }
    }
  }

  // Builds a VideoFolderInfoDaoImpl on first use and returns that same instance afterwards.
  @Override
  public VideoFolderInfoDao videoFolderInfoDao() {
    if (_videoFolderInfoDao != null) {
      return _videoFolderInfoDao;
    } else {
      synchronized(this) {
        if(_videoFolderInfoDao == null) {
          _videoFolderInfoDao = new VideoFolderInfoDaoImpl(this);
        }
        return _videoFolderInfoDao;
      }
    }
  }

  // Builds a VideoPlaylistDaoImpl behind PlaylistDao. Deletes made through it rely on the
  // foreign-key enforcement set in onOpen to clear link rows.
  @Override
  public PlaylistDao videoPlaylistDao() {
    if (_videoPlaylistDao != null) {
      return _videoPlaylistDao;
    } else {
      synchronized(this) {
        if(_videoPlaylistDao == null) {
          _videoPlaylistDao = new VideoPlaylistDaoImpl(this);
        }
        return _videoPlaylistDao;
      }
    }
  }

  // Builds an AudioDaoImpl behind AudioInfoDao, once, using the same locking as the other
  // accessors.
  @Override
  public AudioInfoDao audioInfoDao() {
    if (_audioInfoDao != null) {
      return _audioInfoDao;
    } else {
      synchronized(this) {
        if(_audioInfoDao == null) {
          _audioInfoDao = new AudioDaoImpl(this);
        }
        return _audioInfoDao;
      }
    }
  }

  // Builds an AudioFolderDaoImpl behind AudioFolderInfoDao on first call.
  @Override
  public AudioFolderInfoDao audioFolderInfoDao() {
    if (_audioFolderInfoDao != null) {
      return _audioFolderInfoDao;
    } else {
      synchronized(this) {
        if(_audioFolderInfoDao == null) {
          _audioFolderInfoDao = new AudioFolderDaoImpl(this);
        }
        return _audioFolderInfoDao;
      }
    }
  }

  // Builds an AudioHistoryDaoImpl behind HistoryAudioInfoDao on first call.
  @Override
  public HistoryAudioInfoDao historyAudioInfoDao() {
    if (_historyAudioInfoDao != null) {
      return _historyAudioInfoDao;
    } else {
      synchronized(this) {
        if(_historyAudioInfoDao == null) {
          _historyAudioInfoDao = new AudioHistoryDaoImpl(this);
        }
        return _historyAudioInfoDao;
      }
    }
  }

  // Builds an Mp3ConvertInfoDaoImpl on first call. Every accessor locks on this database object,
  // so creating one DAO briefly blocks threads creating any other.
  @Override
  public Mp3ConvertInfoDao mp3ConvertInfoDao() {
    if (_mp3ConvertInfoDao != null) {
      return _mp3ConvertInfoDao;
    } else {
      synchronized(this) {
        if(_mp3ConvertInfoDao == null) {
          _mp3ConvertInfoDao = new Mp3ConvertInfoDaoImpl(this);
        }
        return _mp3ConvertInfoDao;
      }
    }
  }
}
