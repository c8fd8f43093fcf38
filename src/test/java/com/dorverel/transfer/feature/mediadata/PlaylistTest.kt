/*
 * Checks that old collection rows move into the favorites playlist and that saving a video
 * refreshes a playlist already on screen. The setup runs on the IO dispatcher. It empties the
 * shared database, stores one video record with its file, adds two old collection rows (one for a
 * video with no record), and clears PlaylistManager.collectionRefs. The second half fills
 * VideoDataManagerImpl's playlist live data by hand, saves a renamed video, and calls settle
 * before reading the refreshed state.
 */
package com.dorverel.transfer.feature.mediadata

import androidx.lifecycle.MutableLiveData
import app.data.playlist.VideoDataManagerImpl
import app.media.dao.PlaylistDao
import app.media.util.MediaConfig
import app.media.video.PlaylistManager
import app.media.video.VideoRepository
import com.dorverel.transfer.feature.mediadata.MediaTestFiles.settle
import com.dorverel.transfer.feature.mediadata.MediaTestFiles.video
import com.dorverel.transfer.feature.mediadata.database.MediaDatabase
import com.dorverel.transfer.feature.mediadata.database.entity.VideoCollectionInfo
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 3: the old favorites move into the favorites playlist; playlists follow their videos. */
@RunWith(RobolectricTestRunner::class)
class PlaylistTest {
    /**
     * Must match, character for character, the id given to the favorites playlist; every assertion
     * below compares against it.
     */
    private val favorites = "collection_palylist_id"

    @Test
    fun oldFavoritesMoveIntoThePlaylistAndPlaylistsFollowTheirVideos() {
        // The database instance is process-wide, so the setup clears all its tables before
        // inserting anything.
        val database = MediaDatabase.databaseInstance
        val playlists: PlaylistDao = database.videoPlaylistDao()
        // A real file on the shadowed storage keeps the record from being removed as missing, as
        // the moved/missing test in VideoDataManagerTest expects.
        val file = video("Movies/Fav", "fav.mp4")
        io {
            database.clearAllTables()
            VideoRepository.videoInfoRepository.insert(VideoInfo("fav-a").apply { path = file.path })
            // "ghost" has no VideoInfo, so only fav-a's row is expected to become a cross-ref,
            // with its add date 5 carried over; both old rows are expected to be gone afterwards.
            database.collectionVideoInfoDao().insert(VideoCollectionInfo("fav-a", 5), VideoCollectionInfo("ghost", 6))
            PlaylistManager.collectionRefs = null
        }

        // This first lookup after the setup is where the move is expected to have happened: the
        // record comes back with the favorites playlist id.
        val video = io { VideoRepository.videoInfoRepository.getById("fav-a") }!!
        assertEquals(favorites, video.collectionInfo!!.playlistId)
        assertEquals("My Favorite Videos", io { playlists.getPlaylistById(favorites) }!!.name)
        assertEquals(listOf("fav-a" to 5L), io { playlists.getCrossRefs(favorites) }.map { it.videoId to it.addDate })
        assertEquals(emptyList<Any>(), io { database.collectionVideoInfoDao().getAll() })
        assertTrue(MediaConfig.getPreferences().getBoolean("key_has_old_collection", false))

        // a playlist on screen: its video list is refreshed with the cross-ref, a stale last-played id dropped
        val playlist = io { playlists.getPlaylistById(favorites) }!!.apply { lastPlayVideoId = "ghost" }
        // The playlist is stored with a last-played id that has no record; the final assertion
        // expects the refresh to null it.
        io { playlists.updatePlaylist(playlist) }
        VideoDataManagerImpl.playlistLiveDataSource.value = mutableListOf(playlist)
        // The map holds a copy, so the title change below can reach the shown list only through
        // the manager's refresh and not through a shared object.
        VideoDataManagerImpl.playlistMap[favorites] = MutableLiveData(listOf(video.copy()))
        // settle then waits for the app-scope coroutines and idles the main looper, so the posted
        // live-data values have landed before they are read.
        io { VideoDataManagerImpl.saveVideo(video.apply { title = "renamed" }) }
        settle()
        val shown = VideoDataManagerImpl.playlistMap[favorites]!!.value!!.single()
        assertEquals("renamed", shown.title)
        assertEquals(favorites, shown.playlistCrossRef!!.playlistId)
        assertEquals(listOf(shown), VideoDataManagerImpl.playlistLiveDataSource.value!!.single().videoList)
        assertNull(io { playlists.getPlaylistById(favorites) }!!.lastPlayVideoId)
    }

    /**
     * Runs the block on Dispatchers.IO and blocks the test thread until it returns its value.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }
}
