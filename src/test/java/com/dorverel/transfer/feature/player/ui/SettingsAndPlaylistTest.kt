package com.dorverel.transfer.feature.player.ui

import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import app.media.exo.ExoPlayerEngine
import com.dorverel.transfer.feature.player.ui.ui.dialog.VideoListDialogFragment
import com.dorverel.transfer.feature.mediadata.database.MediaDatabase
import com.dorverel.transfer.feature.player.ui.ui.dialog.VideoSettingDialogFragment
import com.player.ui.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Jobs "More settings sheet" and "playlist sheet" from the player's controls: the sheet's loop item
 * changes the play mode, its favorite adds and removes the video, its decoder row changes the
 * decoder, and a tap on the second video of the playlist sheet plays it.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsAndPlaylistTest {
    @After
    fun tearDown() = restoreLoopMode()

    @Test
    fun moreSheetSwitchesLoopModeAndDecoderAndPlaylistSheetPlaysAnotherVideo() {
        val page = PlayerPage(media("long.mp4"), media("clip.avi"))
        val mode = page.presenter.playerState

        page.click(R.id.video_More)
        val sheet = page.dialog<VideoSettingDialogFragment>().requireView()
        // The sheet's first item is the play mode.
        val grid = sheet.findViewById<RecyclerView>(R.id.recyclerView)
        grid.clickAt(0)
        assertNotEquals(mode, page.presenter.playerState)
        // Its favorite puts the video into the favorites playlist, and a second tap takes it out.
        val favorites = MediaDatabase.databaseInstance.videoPlaylistDao()
        val inFavorites = { runBlocking(Dispatchers.IO) { favorites.getCrossRef("collection_palylist_id", page.presenter.videoInfo.id!!) } != null }
        grid.clickRow(page.activity.getString(R.string.video_setting_favorite))
        assertTrue(runUntil { inFavorites() })
        grid.clickRow(page.activity.getString(R.string.video_setting_favorite))
        assertTrue(runUntil { !inFavorites() })

        // The decoder row: the other decoder reopens the video where it was, on an engine of that type.
        assertTrue(runUntil { page.presenter.playerWrapper.currentPosition > 1000 })
        val before = page.presenter.playerWrapper.mediaPlayer
        assertTrue(sheet.findViewById<View>(R.id.llDecoder).isShown)
        val hardware = !sheet.findViewById<RadioButton>(R.id.rbHW).isChecked
        sheet.findViewById<RadioButton>(if (hardware) R.id.rbHW else R.id.rbSW).performClick()
        assertTrue(runUntil { page.presenter.playerWrapper.mediaPlayer.let { it !== before && it.isPrepared() } })
        assertEquals(if (hardware) 2 else 1, page.presenter.videoInfo.decoderType)
        val engine = page.presenter.playerWrapper.mediaPlayer.playerCore.nativePlayer.player as ExoPlayerEngine
        assertEquals(if (hardware) 1004 else 1008, engine.request.flags)
        assertTrue(page.presenter.playerWrapper.currentPosition > 1000)

        page.click(R.id.video_list)
        val list = page.dialog<VideoListDialogFragment>()
        list.requireView().findViewById<RecyclerView>(R.id.recyclerView).clickRow("clip.avi")
        assertTrue(runUntil { page.presenter.videoInfo.path!!.endsWith("clip.avi") })
        assertEquals(1, page.presenter.playlistController!!.currentIndex)
    }

    /** Loop all: the last video's end starts the list again from its first video, which plays. */
    @Test
    fun loopAllPlaysTheListAgainAfterItsLastVideo() {
        val page = PlayerPage(media("clip.mp4"), media("clip.avi"), media("tracks.mkv"), loopMode = 2)
        assertTrue(runUntil { page.presenter.playlistController!!.currentIndex == 2 && page.presenter.playerWrapper?.mediaPlayer?.isPrepared() == true })
        val last = page.presenter.playerWrapper.mediaPlayer
        assertTrue(runUntil { page.presenter.playerWrapper?.mediaPlayer.let { it !== last && it?.isPrepared() == true } })
        assertEquals(0, page.presenter.playlistController!!.currentIndex)
        assertTrue(runUntil { page.presenter.playerWrapper.isPlaying() })
    }
}
