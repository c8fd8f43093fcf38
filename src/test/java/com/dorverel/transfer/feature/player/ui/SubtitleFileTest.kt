package com.dorverel.transfer.feature.player.ui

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
 * Job "subtitles": the subtitle sheet offers the .srt beside the video, the track picker selects
 * it, and its cue is drawn over the video.
 */
@RunWith(RobolectricTestRunner::class)
class SubtitleFileTest {
    @After
    fun tearDown() = restoreLoopMode()

    @Test
    fun subtitleFileBesideTheVideoIsPickedAndDrawn() {
        val video = media("clip.mp4", "clip.srt")
        val page = PlayerPage(video)

        page.click(R.id.ivSubTitle)
        val name = page.dialog<SubtitleSettingDialogFragment>().requireView().findViewById<TextView>(R.id.tvCurSubtitleName)
        assertEquals("clip.srt", name.text.toString())
        name.performClick()
        page.dialog<SubtitleSelectDialogFragment>().requireView().findViewById<RecyclerView>(R.id.rvSubtitle).clickRow("clip")

        assertEquals(File(video.parent, "clip.srt").path, page.presenter.videoInfo.subtitleTrack)
        val ok = runUntil { page.activity.window.decorView.hasText("Hello from the subtitle") }
        assertTrue(ok)
    }
}
