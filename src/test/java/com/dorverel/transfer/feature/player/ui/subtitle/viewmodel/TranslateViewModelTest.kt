/*
 * Checks subtitle translation on a video reached with the next button, not on the first one
 * opened. The test starts a TranslateServer and stores its URL as "translate_url" in the "server"
 * preferences. It writes a one-cue long.srt beside long.mp4 and opens a two-video list. After
 * switching videos, it selects "long" in the subtitle picker and waits for the cue to be drawn.
 * Then it starts the translation from the subtitle sheet and checks the result in three places:
 * the translated entity in the controls' subtitleHelper, the message in the latest dialog and the
 * Room-style cache row.
 */
package com.dorverel.transfer.feature.player.ui.subtitle.viewmodel

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.player.controller.VideoControllerView
import app.player.database.PlayerDatabaseManager
import com.dorverel.transfer.feature.player.ui.PlayerPage
import com.dorverel.transfer.feature.player.ui.clickRow
import com.dorverel.transfer.feature.player.ui.hasText
import com.dorverel.transfer.feature.player.ui.media
import com.dorverel.transfer.feature.player.ui.restoreLoopMode
import com.dorverel.transfer.feature.player.ui.runUntil
import com.dorverel.transfer.feature.player.ui.subtitle.ui.SubtitleSelectDialogFragment
import com.dorverel.transfer.feature.player.ui.subtitle.ui.SubtitleSettingDialogFragment
import com.player.ui.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.translate.TranslateServer
import java.io.File

/**
 * Job "translate subtitles" from the player, after the next button switched videos: the subtitle
 * sheet's translate sends the second video's subtitle through the translator chain to the
 * (stand-in) service; the controls take the new entity on the same cue times, the dialog tells it
 * loaded, and the lines are cached under "<subtitle path>_<language>".
 */
@RunWith(RobolectricTestRunner::class)
class TranslateViewModelTest {
    @After
    fun tearDown() = restoreLoopMode()

    @Test
    fun translatesTheSubtitleOfTheVideoSwitchedTo() {
        // The server is created before the try, so the finally block can always stop it.
        val server = TranslateServer()
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("server", Context.MODE_PRIVATE).edit()
                .putString("translate_url", server.start()).commit()
            val second = media("long.mp4")
            val srt = File(second.parent, "long.srt").apply { writeText("1\n00:00:00,000 --> 00:00:09,000\nSecond video\n") }
            // The first video has its own clip.srt, so the test proves that the translation
            // follows the video that was switched to, not the first one.
            val page = PlayerPage(media("clip.mp4", "clip.srt"), second)
            page.click(R.id.next_btn)
            // The test waits for both the new path and a prepared player, because the subtitle
            // sheet is read from the current video.
            assertTrue(runUntil { page.presenter.videoInfo.path == second.path && page.presenter.playerWrapper?.mediaPlayer?.isPrepared() == true })

            page.click(R.id.ivSubTitle)
            page.dialog<SubtitleSettingDialogFragment>().requireView().findViewById<TextView>(R.id.tvCurSubtitleName).performClick()
            // The row is matched by the text "long", the subtitle file's name without its
            // extension.
            page.dialog<SubtitleSelectDialogFragment>().requireView().findViewById<RecyclerView>(R.id.rvSubtitle).clickRow("long")
            assertTrue(runUntil { page.activity.window.decorView.hasText("Second video") })
            page.click(R.id.ivSubTitle)
            page.dialog<SubtitleSettingDialogFragment>().requireView().findViewById<View>(R.id.translateCl).performClick()
            // The translate dialog is the latest dialog; tapping its done view starts the request.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.translateDoneTv).performClick()

            // This cast assumes that the presenter's view is a VideoControllerView, and it fails
            // the test if it is not.
            val helper = (page.presenter.playerView as VideoControllerView).subtitleHelper
            assertTrue(runUntil { helper.translatedEntity != null })
            assertTrue(ShadowDialog.getLatestDialog().window!!.decorView.hasText(page.activity.getString(R.string.player_ui_subtitle_loaded)))
            // single() also checks that exactly one language was translated.
            val lines = helper.translatedEntity!!.translations!!.values.single()
            assertEquals(listOf("Second video"), lines.map { it.text })
            assertEquals(listOf(9000L), lines.map { it.endTime })
            // The cache key is the subtitle's path joined with the language code by an underscore,
            // here "en".
            val cached = runBlocking { PlayerDatabaseManager.getInstance().translateContentDao.findById("${srt.path}_en") }
            assertEquals(listOf(listOf("Second video")), cached!!.translateLangMap.values.toList())
        } finally {
            // The server is stopped even if the page or an assertion fails.
            server.stop()
        }
    }
}
