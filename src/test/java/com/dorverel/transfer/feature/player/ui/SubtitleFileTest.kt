package com.dorverel.transfer.feature.player.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.exo.ExoMediaPlayer
import app.media.exo.q_2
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
 * Job "subtitles": the subtitle sheet offers the .srt beside the video, the track picker selects
 * it, and its cue is drawn over the video; "None" turns it off, as it does a video's own track.
 */
@RunWith(RobolectricTestRunner::class)
class SubtitleFileTest {
    @After
    fun tearDown() = restoreLoopMode()

    @Test
    fun subtitleFileBesideTheVideoIsPickedAndDrawn() {
        val video = media("clip.mp4", "clip.srt", "tracks.mkv")
        val next = File(video.parent, "tracks.mkv")
        val page = PlayerPage(video, next)

        page.click(R.id.ivSubTitle)
        val name = page.dialog<SubtitleSettingDialogFragment>().requireView().findViewById<TextView>(R.id.tvCurSubtitleName)
        assertEquals("clip.srt", name.text.toString())
        name.performClick()
        page.dialog<SubtitleSelectDialogFragment>().requireView().findViewById<RecyclerView>(R.id.rvSubtitle).clickRow("clip")

        assertEquals(File(video.parent, "clip.srt").path, page.presenter.videoInfo.subtitleTrack)
        val ok = runUntil { page.activity.window.decorView.hasText("Hello from the subtitle") }
        assertTrue(ok)

        // "None" turns it off again.
        val none = page.activity.getString(R.string.palyer_ui_none_subtitle)
        val select = page.dialog<SubtitleSelectDialogFragment>()
        select.requireView().findViewById<RecyclerView>(R.id.rvSubtitle).clickRow(none)
        assertTrue(runUntil { !page.activity.window.decorView.hasText("Hello from the subtitle") })

        // The next video's own subtitle track: picked, then turned off with "None".
        select.requireView().findViewById<View>(R.id.ivBack).performClick()
        page.click(R.id.next_btn)
        assertTrue(runUntil { page.presenter.videoInfo.path == next.path && page.presenter.playerWrapper.mediaPlayer.isPrepared() })
        page.click(R.id.ivSubTitle)
        page.dialog<SubtitleSettingDialogFragment>().requireView().findViewById<TextView>(R.id.tvCurSubtitleName).performClick()
        val rows = page.dialog<SubtitleSelectDialogFragment>().requireView().findViewById<RecyclerView>(R.id.rvSubtitle)
        val engine = ((page.presenter.playerWrapper.mediaPlayer.playerCore.nativePlayer.player as q_2).core as ExoMediaPlayer).playerHelper
        rows.clickAt(1)
        assertTrue(runUntil { engine.trackList.selectedId != null })
        rows.clickRow(none)
        assertTrue(runUntil { engine.trackList.selectedId == null })
    }
}
