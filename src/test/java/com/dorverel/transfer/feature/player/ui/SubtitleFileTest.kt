package com.dorverel.transfer.feature.player.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
 * whose cue is drawn over the video; on the next video, the sheet offers the .srt beside it, and
 * the picker selects and draws that.
 */
@RunWith(RobolectricTestRunner::class)
class SubtitleFileTest {
    @After
    fun tearDown() = restoreLoopMode()

    @Test
    fun subtitleTrackAndFileBesideTheVideoArePickedAndDrawn() {
        val video = media("clip.mp4", "clip.srt")
        val page = PlayerPage(media("tracks.mkv"), video)

        // The rows: none, then the file's own track.
        page.click(R.id.ivSubTitle)
        page.dialog<SubtitleSettingDialogFragment>().requireView().findViewById<TextView>(R.id.tvCurSubtitleName).performClick()
        val picker = page.dialog<SubtitleSelectDialogFragment>().requireView()
        picker.findViewById<RecyclerView>(R.id.rvSubtitle).clickAt(1)
        assertEquals(page.presenter.playerControls!!.tracks[0].id, page.presenter.videoInfo.subtitleTrack)
        assertTrue(runUntil { page.activity.window.decorView.hasText("hello") })
        picker.findViewById<View>(R.id.ivBack).performClick()

        page.click(R.id.next_btn)
        assertTrue(runUntil { page.presenter.videoInfo.path == video.path && page.presenter.playerWrapper?.mediaPlayer?.isPrepared() == true })
        page.click(R.id.ivSubTitle)
        val name = page.dialog<SubtitleSettingDialogFragment>().requireView().findViewById<TextView>(R.id.tvCurSubtitleName)
        assertEquals("clip.srt", name.text.toString())
        name.performClick()
        page.dialog<SubtitleSelectDialogFragment>().requireView().findViewById<RecyclerView>(R.id.rvSubtitle).clickRow("clip")

        assertEquals(File(video.parent, "clip.srt").path, page.presenter.videoInfo.subtitleTrack)
        assertTrue(runUntil { page.activity.window.decorView.hasText("Hello from the subtitle") })
    }
}
