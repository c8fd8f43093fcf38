/*
 * Writes one row to each audio table, runs the track DAO's update queries and then deletes,
 * reading results back with raw SQL over the same database.
 */
package com.dorverel.transfer.feature.mediadata

import com.dorverel.transfer.feature.mediadata.database.MediaDatabase
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioFolderInfo
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioHistoryInfo
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioInfo
import com.dorverel.transfer.feature.mediadata.database.entity.audio.Mp3ConvertInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 4: the audio tables (tracks, folders, history, MP3-convert records). */
@RunWith(RobolectricTestRunner::class)
class AudioLibraryTest {

    @Test
    fun audioRowsAreWrittenUpdatedAndRemoved() = runBlocking(Dispatchers.IO) {
        val database = MediaDatabase.databaseInstance
        val audio = database.audioInfoDao()
        audio.insert(AudioInfo("song").apply { path = "/music/old.mp3"; title = "old.mp3"; mediaId = "5" })
        database.mp3ConvertInfoDao().insert(Mp3ConvertInfo("video-1", "song"))
        database.audioFolderInfoDao().insert(AudioFolderInfo("f", 1).apply { path = "/music" })
        database.historyAudioInfoDao().insert(AudioHistoryInfo("song", 3))

        // Each update returns the number of rows changed, here the single song row.
        assertEquals(1, audio.updatePath("/music/new.mp3", "new.mp3", "/music", "/music/old.mp3"))
        assertEquals(1, audio.updateNoMedia(1, "/music"))
        assertEquals(1, audio.updateDuration("song", 180_000))
        // Path, title, the no_meida flag and duration are joined with '|' so one string checks all
        // four columns.
        assertEquals(listOf("/music/new.mp3|new.mp3|1|180000"),
            rows("SELECT path || '|' || title || '|' || no_meida || '|' || duration_time FROM audio_info WHERE id = 'song'"))
        assertEquals(listOf("video-1"), rows("SELECT videoId FROM mp3_convert_info"))

        // Deleting the track must take its MP3-convert record with it, as the check below
        // requires; the other two tables are emptied directly.
        audio.delete(AudioInfo("song"))
        database.audioFolderInfoDao().deleteAll()
        database.historyAudioInfoDao().deleteAll()
        assertEquals(emptyList<String>(), rows("SELECT videoId FROM mp3_convert_info"))
        assertEquals(emptyList<String>(), rows("SELECT id FROM audio_folder_info UNION SELECT audioId FROM audio_history_info"))
    }

    /**
     * One string per row from the first column; use closes the cursor.
     */
    private fun rows(sql: String): List<String> =
        MediaDatabase.databaseInstance.query(sql, null).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
}
