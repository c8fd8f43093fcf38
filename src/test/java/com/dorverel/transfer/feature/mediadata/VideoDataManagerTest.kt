/*
 * Three tests on the video library. First, a played path gets a record built from metadata given
 * to the shadow retriever, and later history, extras and progress saves reach both the database
 * and the listed video. Second, a record whose file is gone is pointed at its new path through the
 * "media" provider when it has a media id, and deleted otherwise. Third, history is cut to 50
 * entries. Saves run in the background and are waited for with settle.
 */
package com.dorverel.transfer.feature.mediadata

import android.media.MediaMetadataRetriever
import android.net.Uri
import app.data.playlist.VideoDataManagerImpl
import app.media.video.VideoRepository
import com.dorverel.transfer.feature.mediadata.MediaTestFiles.settle
import com.dorverel.transfer.feature.mediadata.MediaTestFiles.video
import com.dorverel.transfer.feature.mediadata.database.entity.VideoFolderInfo
import com.dorverel.transfer.feature.mediadata.database.entity.VideoHistoryInfo
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** Job 1: the library record of a played video, its details and its playback state. */
@RunWith(RobolectricTestRunner::class)
class VideoDataManagerTest {

    @Test
    fun playedVideoGetsARecordWithDetailsAndKeepsItsState() {
        val file = video("Movies/Played", "Clip.MP4")
        // The shadow retriever answers only for the data source the metadata was registered under,
        // so the values below are found only if the manager opens a matching source.
        val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.path))
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "61000")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280")
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720")

        val info = runBlocking { VideoDataManagerImpl.getVideoInfoSuspend(file.path) }!!
        assertEquals(61000L, info.durationTime)
        // Width and height are joined as width x height: 1280 and 720 give "1280x720".
        assertEquals("1280x720", info.resolution)
        assertTrue(info.isLoadDetail)
        // found again by path in any case, not added twice
        assertEquals(info.id, io { VideoDataManagerImpl.getVideoInfo(file.path.lowercase()) }!!.id)

        VideoDataManagerImpl.saveHistory(VideoHistoryInfo(info.id, currentPos = 3000))
        VideoDataManagerImpl.saveExtras(info.id, mapOf("key_ext_play_speed" to "1.5"))
        // The progress of 62000 is past the known 61000 duration, and the stored duration then
        // reads 62000, so progress beyond the duration raises it.
        VideoDataManagerImpl.saveProgress(info.id, 62000)
        // Waits for the app-scope coroutines and then idles the main looper, so all three saves
        // are stored before the read.
        settle()
        val stored = io { VideoRepository.videoInfoRepository.getById(info.id) }!!
        assertEquals(3000L, stored.historyInfo!!.currentPos)
        assertEquals("1.5", stored.extMapInfo["key_ext_play_speed"])
        assertEquals(62000L, stored.durationTime)
        assertEquals(info.id, VideoDataManagerImpl.videoListLiveData.value!!.first().id)
        // details saved later reach the listed video too
        VideoDataManagerImpl.saveExtras(info.id, mapOf("key_ext_play_speed" to "2.0"))
        settle()
        assertEquals("2.0", VideoDataManagerImpl.videoListLiveData.value!!.first().extMapInfo["key_ext_play_speed"])
        // the first play also scanned its folder into the folder list
        @Suppress("UNCHECKED_CAST")
        val folders = VideoDataManagerImpl.pendingLiveData.value as List<VideoFolderInfo>
        // The folder holds the one played clip, so its count is 1.
        assertEquals(1, folders.single { it.path == file.parent }.videoCount)
    }

    @Test
    fun movedVideoIsFoundThroughMediaStoreAndAMissingOneIsRemoved() {
        // FakeMediaStore answers a query with the row whose _id equals the first selection
        // argument, or with an empty cursor.
        MediaTestFiles.registerMediaStore()
        val moved = video("Movies/New", "moved.mp4")
        MediaTestFiles.mediaStore["77"] = moved.path
        val repository = VideoRepository.videoInfoRepository
        io {
            // Both paths under /gone do not exist; only the first record carries a media id (77)
            // that the provider can resolve.
            repository.insert(VideoInfo("moved-id").apply { path = "/gone/moved.mp4"; mediaId = "77" },
                VideoInfo("missing-id").apply { path = "/gone/missing.mp4" })
        }
        assertEquals(moved.path, io { repository.getById("moved-id") }!!.path)
        assertNull(io { repository.getById("missing-id") })
        // The DAO is checked as well, so the missing record must really be deleted and not only
        // filtered out by the repository.
        assertNull(io { VideoRepository.videoInfoDao.getById("missing-id") })
    }

    @Test
    fun historyIsCappedAt50() {
        io {
            // Play times rise with the index, so h54 is the newest of the 55 entries.
            VideoRepository.historyRepository.insert(*Array(55) { VideoHistoryInfo("h$it", playTime = 4_000_000_000_000L + it) })
            // historyMap is cleared, and getAll is the call after which the cap is expected to
            // have been applied.
            VideoRepository.historyMap = null
            VideoRepository.videoInfoRepository.getAll()
        }
        val kept = io { VideoRepository.historyRepository.getHistoryPage(100, 0) }
        assertEquals(50, kept.size)
        // The kept 50 come back newest first, so h54 leads.
        assertEquals("h54", kept.first().videoId)
    }

    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }
}
