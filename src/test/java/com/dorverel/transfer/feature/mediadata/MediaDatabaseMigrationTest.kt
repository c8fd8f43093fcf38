/*
 * Builds a schema-version-1 media database file by hand, with one video row, one history entry and
 * one collection row, then opens the app's database singleton on it. The checks read those rows
 * back through the DAOs and confirm the file reports version 4, so the migrations must carry the
 * rows over and add the later tables.
 */
package com.dorverel.transfer.feature.mediadata

import android.database.sqlite.SQLiteDatabase
import com.dorverel.transfer.feature.mediadata.database.MediaDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A media database left at schema version 1 opens at version 4 with its rows. Its own sandbox
 * (instrumentedPackages), so the database singleton is first built here, on the old file.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.dorverel.transfer.feature.mediadata.database"])
class MediaDatabaseMigrationTest {

    @Test
    fun version1FileMigratesTo4KeepingRows() {
        val app = RuntimeEnvironment.getApplication()
        // The file the singleton opens; it must exist before databaseInstance is first touched.
        val file = app.getDatabasePath("media_data_database")
        file.parentFile!!.mkdirs()
        // Plain SQLiteDatabase, so no migration code runs while the old tables are written.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `video_info` (`id` TEXT NOT NULL, `duration_time` INTEGER NOT NULL, `parent_folder` TEXT, `date_modify` INTEGER NOT NULL, `resolution` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `rotation_degrees` INTEGER NOT NULL, `size` INTEGER NOT NULL, `mime_type` TEXT, `is_external_sd` INTEGER NOT NULL, `is_encrpypted` INTEGER, `is_new` INTEGER NOT NULL, `is_load_detail` INTEGER NOT NULL, `audio_path` TEXT, `thumbnail_path` TEXT, `is_hidden` INTEGER NOT NULL, `path` TEXT, `title` TEXT, `media_id` TEXT, `ext` TEXT, PRIMARY KEY(`id`))")
            db.execSQL("CREATE INDEX `index_video_info_path` ON `video_info` (`path`)")
            db.execSQL("CREATE INDEX `index_video_info_parent_folder` ON `video_info` (`parent_folder`)")
            db.execSQL("CREATE TABLE `video_history_info` (`videoId` TEXT NOT NULL, `current_pos` INTEGER NOT NULL, `play_time` INTEGER NOT NULL, `subbtitle_path` TEXT, `subbtitle_offset` INTEGER, `subbtitle_text_size` INTEGER, `subttitle_color` INTEGER, `video_mode` INTEGER, `decoder_type` INTEGER, `select_subtitle_id_or_path` TEXT, `audio_track_id` TEXT, PRIMARY KEY(`videoId`))")
            db.execSQL("CREATE TABLE `video_collection_info` (`videoId` TEXT NOT NULL, `collection_time` INTEGER NOT NULL, PRIMARY KEY(`videoId`))")
            db.execSQL("CREATE TABLE `video_folder_info` (`id` TEXT NOT NULL, `video_count` INTEGER NOT NULL, `path` TEXT, PRIMARY KEY(`id`))")
            db.execSQL("INSERT INTO video_info VALUES ('v1', 5000, '/m', 1, '1x1', 1, 1, 0, 20000, 'video/mp4', 0, NULL, 1, 1, NULL, NULL, 0, '/m/a.mp4', 'a.mp4', NULL, NULL)")
            // Only the NOT NULL columns are given; the subtitle and track columns stay null.
            db.execSQL("INSERT INTO video_history_info (videoId, current_pos, play_time) VALUES ('v1', 1200, 7)")
            db.execSQL("INSERT INTO video_collection_info VALUES ('v1', 9)")
            // Stamps the file as version 1, which makes the opener migrate it on first open.
            db.version = 1
        }

        runBlocking(Dispatchers.IO) {
            val database = MediaDatabase.databaseInstance
            val video = database.videoInfoDao().getById("v1")!!
            assertEquals("/m/a.mp4", video.path)
            // noMeida must read as 0 for the row that existed before migration.
            assertEquals(0, video.noMeida)
            assertEquals(1200L, database.historyVideoInfoDao().getHistoryPage(10, 0).single().currentPos)
            assertEquals(9L, database.collectionVideoInfoDao().getAll().single().collectionTime)
            // The playlist table exists after migration and starts empty.
            assertEquals(emptyList<Any>(), database.videoPlaylistDao().getPlaylistsByFileType(0))
            assertEquals(4, database.openHelper.readableDatabase.version)
        }
    }
}
