/*
 * Defines the Room database of local media at schema version 4: video and audio records, folders,
 * play history, playlists with their video links, and mp3 conversion records. Room generates the
 * bodies of the abstract DAO getters, and callers reach the tables through those DAOs on the
 * databaseInstance built in the companion object. That builder registers three migrations, and
 * Room chains them, so a version 1 file passes through 1→2, 2→3 and 3→4 in order, each step
 * working on the tables the previous one left.
 */
package com.dorverel.transfer.feature.mediadata.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.common.CommonEnv
import app.media.dao.AudioFolderInfoDao
import app.media.dao.AudioInfoDao
import app.media.dao.CollectionVideoInfoDao
import app.media.dao.HistoryAudioInfoDao
import app.media.dao.Mp3ConvertInfoDao
import app.media.dao.PlaylistDao
import app.media.dao.VideoFolderInfoDao
import app.media.dao.VideoHistoryDao
import app.media.dao.VideoInfoDao
import com.dorverel.transfer.feature.mediadata.database.entity.Playlist
import com.dorverel.transfer.feature.mediadata.database.entity.PlaylistCrossRef
import com.dorverel.transfer.feature.mediadata.database.entity.VideoCollectionInfo
import com.dorverel.transfer.feature.mediadata.database.entity.VideoFolderInfo
import com.dorverel.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioFolderInfo
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioHistoryInfo
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioInfo
import com.dorverel.transfer.feature.mediadata.database.entity.audio.Mp3ConvertInfo

/**
 * @Filename:  MediaDatabase
 */
@Database(entities = [VideoInfo::class, VideoHistoryInfo::class, VideoCollectionInfo::class
    , VideoFolderInfo::class,Playlist::class,PlaylistCrossRef::class,
    AudioInfo::class, AudioFolderInfo::class, AudioHistoryInfo::class,
    Mp3ConvertInfo::class], version = 4)
internal abstract class MediaDatabase : RoomDatabase() {


    /** 视频数据 */
    abstract fun videoInfoDao(): VideoInfoDao

    abstract fun audioInfoDao(): AudioInfoDao

    abstract fun collectionVideoInfoDao(): CollectionVideoInfoDao

    abstract fun videoFolderInfoDao(): VideoFolderInfoDao

    abstract fun audioFolderInfoDao(): AudioFolderInfoDao

    abstract fun historyVideoInfoDao(): VideoHistoryDao

    abstract fun historyAudioInfoDao(): HistoryAudioInfoDao

    abstract fun mp3ConvertInfoDao():Mp3ConvertInfoDao

    abstract fun videoPlaylistDao():PlaylistDao


    /**
     * Companion properties are initialized top to bottom, so the three migrations must stay
     * declared above databaseInstance; placed below it, they would not be set when the builder
     * registers them. The database is built once, from the application context in CommonEnv.
     */
    companion object {
        /**
         * 实现1-2，迁移的时候具体的逻辑
         * */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            // Adds the playlist tables. The composite primary key lets a video appear at most once
            // in a given playlist, and both foreign keys cascade on delete, so removing a playlist
            // or a video_info row also removes its link rows.
            override fun migrate(database: SupportSQLiteDatabase) {
                //视频播放列表1v1
                database.execSQL("CREATE TABLE IF NOT EXISTS `video_play_list` (`id` TEXT NOT NULL, " +
                        "`name` TEXT NOT NULL, " +
                        "`cover` TEXT NOT NULL, " +
                        "`dateAdd` INTEGER NOT NULL, " +
                        "`sortType` INTEGER NOT NULL, " +
                        "`is_desc` INTEGER NOT NULL, " +
                        "`last_play_video_id` TEXT, " +
                        "PRIMARY KEY(`id`))")
                //视频播放结尾多对多关系
                database.execSQL("CREATE TABLE IF NOT EXISTS `playlist_video_cross_ref` (`playlistId` TEXT NOT NULL, " +
                        "`videoId` TEXT NOT NULL, " +
                        "`addDate` INTEGER NOT NULL, " +
                        "`playOrder` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`playlistId`, `videoId`), " +
                        "FOREIGN KEY(`playlistId`) REFERENCES `video_play_list`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , " +
                        "FOREIGN KEY(`videoId`) REFERENCES `video_info`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // Room compares the migrated schema with the entity classes, so the table, column
                // and index names here must match what the entities declare, or opening the
                // database fails.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_playlistId` ON `playlist_video_cross_ref` (`playlistId`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_videoId` ON `playlist_video_cross_ref` (`videoId`)");
            }
        }

        /**
         * 实现2-3，迁移的时候具体的逻辑
         * */
        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            // Creates the four audio tables, adds two columns to video_play_list and rebuilds
            // playlist_video_cross_ref without its foreign key to video_info. The rebuild depends
            // on its order: rename, drop the old indexes, create, index, copy, then drop the old
            // table.
            override fun migrate(database: SupportSQLiteDatabase) {

                //音频播放相关信息
                database.execSQL("CREATE TABLE IF NOT EXISTS `audio_info` (`id` TEXT NOT NULL, " +
                        "`duration_time` INTEGER NOT NULL, " +
                        "`parent_folder` TEXT, " +
                        "`date_modify` INTEGER NOT NULL, " +
                        "`size` INTEGER NOT NULL, " +
                        "`mime_type` TEXT, `is_external_sd` INTEGER NOT NULL, " +
                        "`is_new` INTEGER NOT NULL, " +
                        "`is_hidden` INTEGER NOT NULL, " +
                        "`artist` TEXT, " +
                        "`artist_id` INTEGER NOT NULL, " +
                        "`album` TEXT, " +
                        "`album_id` INTEGER NOT NULL, " +
                        "`path` TEXT, " +
                        "`title` TEXT, " +
                        "`media_id` TEXT, " +
                        "`ext` TEXT, " +
                        "PRIMARY KEY(`id`))");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_audio_info_path` ON `audio_info` (`path`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_audio_info_parent_folder` ON `audio_info` (`parent_folder`)");

                database.execSQL("CREATE TABLE IF NOT EXISTS `audio_folder_info` (`id` TEXT NOT NULL, " +
                        "`audio_count` INTEGER NOT NULL, " +
                        "`path` TEXT, " +
                        "PRIMARY KEY(`id`))");

                database.execSQL("CREATE TABLE IF NOT EXISTS `audio_history_info` (`audioId` TEXT NOT NULL, " +
                        "`play_time` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`audioId`))");

                // With audioId as primary key each audio row has at most one conversion record,
                // removed when its audio_info row is deleted; videoId has no foreign key, so
                // deleting a video leaves the record.
                database.execSQL("CREATE TABLE IF NOT EXISTS `mp3_convert_info` (`videoId` TEXT NOT NULL, " +
                        "`audioId` TEXT NOT NULL, `addDate` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`audioId`), " +
                        "FOREIGN KEY(`audioId`) REFERENCES `audio_info`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                //视频播放列表1v1
                database.execSQL("ALTER TABLE video_play_list ADD COLUMN  file_type INTEGER DEFAULT 0")
                // Existing playlists get file_type 0 from the default above, while description
                // starts as NULL on every existing row.
                database.execSQL("ALTER TABLE video_play_list ADD COLUMN  description TEXT")
                //视频播放结尾多对多关系，复制到新的表，然后去除原来的表
                database.execSQL("ALTER TABLE playlist_video_cross_ref RENAME TO  `playlist_video_cross_ref_old`");
                // SQLite cannot remove a foreign key from an existing table, so the table is
                // rebuilt. Renaming keeps the old indexes under their names; without these drops
                // the IF NOT EXISTS statements below would find the names taken and the new table
                // would get no indexes.
                database.execSQL("DROP INDEX `index_playlist_video_cross_ref_playlistId`");
                database.execSQL("DROP INDEX `index_playlist_video_cross_ref_videoId`")
                //根据新的规则，创建一个新的视频播放结尾多对多关系的表结构
                database.execSQL("CREATE TABLE IF NOT EXISTS `playlist_video_cross_ref` (`playlistId` TEXT NOT NULL, " +
                        "`videoId` TEXT NOT NULL, " +
                        "`addDate` INTEGER NOT NULL, " +
                        "`playOrder` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`playlistId`, `videoId`), " +
                        "FOREIGN KEY(`playlistId`) REFERENCES `video_play_list`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // The new table has no video_info foreign key, so deleting a video no longer
                // removes its playlist links; the copy below carries each playlistId, videoId,
                // addDate and playOrder over unchanged.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_playlistId` ON `playlist_video_cross_ref` (`playlistId`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_videoId` ON `playlist_video_cross_ref` (`videoId`)");
                //复制数据
                database.execSQL("INSERT INTO playlist_video_cross_ref (`playlistId`, `videoId`, `addDate`, `playOrder`)" +
                        " SELECT `playlistId`, `videoId`, `addDate`, `playOrder` FROM `playlist_video_cross_ref_old`");
                //删除带老数据的表
                database.execSQL("DROP TABLE `playlist_video_cross_ref_old`")
            }
        }

        /**
         * 实现3-4，迁移的时候具体的逻辑
         * */
        private val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            // SQLite only lets ALTER TABLE add a NOT NULL column that has a non-null default, so
            // every existing audio and video row gets no_meida 0 here.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE audio_info ADD COLUMN no_meida INTEGER NOT NULL DEFAULT 0");
                database.execSQL("ALTER TABLE video_info ADD COLUMN no_meida INTEGER NOT NULL DEFAULT 0");
            }
        }

        /**
         * 创建单例对象
         */
        val databaseInstance = Room.databaseBuilder(
            CommonEnv.appContext,
            MediaDatabase::class.java, "media_data_database"
        ).addMigrations(MIGRATION_1_2)//从版本1（包括1）迁移到版本2
            .addMigrations(MIGRATION_2_3)//从版本2（包括2）迁移到版本3
            .addMigrations(MIGRATION_3_4)//从版本3（包括3）迁移到版本4
            .build()

    }
}
