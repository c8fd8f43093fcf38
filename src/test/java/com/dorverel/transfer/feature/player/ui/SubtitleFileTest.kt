package com.dorverel.transfer.feature.player.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.exo.ExoMediaPlayer
import app.media.exo.ExoPlayerEngine
import com.dorverel.transfer.feature.player.ui.subtitle.ui.SubtitleSelectDialogFragment
import com.dorverel.transfer.feature.player.ui.subtitle.ui.SubtitleSettingDialogFragment
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Job "subtitles": the track picker of the subtitle sheet selects the video's own subtitle track,
 * whose cue is drawn over the video, and "None" turns it off; on the next video, the sheet offers
 * the .srt beside it, the picker selects and draws that, and "None" turns it off again.
 */
@RunWith(RobolectricTestRunner::class)
class SubtitleFileTest {
    @After
    fun tearDown() = restoreLoopMode()

    @Test
    fun subtitleTrackAndFileBesideTheVideoArePickedAndDrawn() {
        val video = media("clip.mp4", "clip.srt")
        val page = PlayerPage(media("tracks.mkv"), video)
        val none = page.activity.getString(R.string.palyer_ui_none_subtitle)

        // The rows: none, then the file's own track.
        page.click(R.id.ivSubTitle)
        page.dialog<SubtitleSettingDialogFragment>().requireView().findViewById<TextView>(R.id.tvCurSubtitleName).performClick()
        val picker = page.dialog<SubtitleSelectDialogFragment>().requireView()
        val rows = picker.findViewById<RecyclerView>(R.id.rvSubtitle)
        rows.clickAt(1)
        assertEquals(page.presenter.playerControls!!.tracks[0].id, page.presenter.videoInfo.subtitleTrack)
        assertTrue(runUntil { page.activity.window.decorView.hasText("hello") })
        val engine = ((page.presenter.playerWrapper.mediaPlayer.playerCore.nativePlayer.player as ExoPlayerEngine).core as ExoMediaPlayer).playerHelper
        rows.clickRow(none)
        assertTrue(runUntil { engine.trackList.selectedId == null })
        picker.findViewById<View>(R.id.ivBack).performClick()

        page.click(R.id.next_btn)
        assertTrue(runUntil { page.presenter.videoInfo.path == video.path && page.presenter.playerWrapper?.mediaPlayer?.isPrepared() == true })
        page.click(R.id.ivSubTitle)
        val name = page.dialog<SubtitleSettingDialogFragment>().requireView().findViewById<TextView>(R.id.tvCurSubtitleName)
        assertEquals("clip.srt", name.text.toString())
        name.performClick()
        val files = page.dialog<SubtitleSelectDialogFragment>().requireView().findViewById<RecyclerView>(R.id.rvSubtitle)
        files.clickRow("clip")

        assertEquals(File(video.parent, "clip.srt").path, page.presenter.videoInfo.subtitleTrack)
        assertTrue(runUntil { page.activity.window.decorView.hasText("Hello from the subtitle") })
        files.clickRow(none)
        assertTrue(runUntil { !page.activity.window.decorView.hasText("Hello from the subtitle") })
    }
}
