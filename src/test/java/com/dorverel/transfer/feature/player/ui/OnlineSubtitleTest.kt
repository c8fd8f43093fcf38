/*
 * Checks the online subtitle search on the player page, using a SubtitleServer that this test
 * starts. The test copies clip.srt into an "eng" folder under the cache and serves that folder's
 * parent. It stores the server's start() URL as "subtitle_url" in the "server" preferences, then
 * opens the player page. Then it taps through the subtitle sheet, searches for "clip", picks and
 * confirms the "clip.srt" result, and waits for the downloaded file and its drawn cue.
 */
package com.dorverel.transfer.feature.player.ui

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorverel.transfer.feature.player.ui.subtitle.ui.SubtitleSettingDialogFragment
import com.player.ui.R
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.subtitle.SubtitleServer
import java.io.File

/**
 * Job "online subtitles" from the subtitle sheet, against the stand-in subtitle server: a search
 * by name finds its English subtitle, and picking it downloads it beside the video and shows it.
 */
@RunWith(RobolectricTestRunner::class)
class OnlineSubtitleTest {
    /**
     * restoreLoopMode leaves the player page that this test opened, so the next test does not
     * start with it still open.
     */
    @After
    fun tearDown() = restoreLoopMode()

    @Test
    fun searchPickAndDownloadASubtitle() {
        val app = RuntimeEnvironment.getApplication()
        val library = File(app.cacheDir, "subtitles/eng").apply { mkdirs() }
        // The !! makes the test fail at once if the test resource is missing from the classpath.
        javaClass.getResourceAsStream("/media/clip.srt")!!.use { input -> File(library, "clip.srt").outputStream().use { input.copyTo(it) } }
        val server = SubtitleServer(library.parentFile)
        try {
            // commit() writes synchronously, so the URL is stored before the player page is opened
            // on the next line.
            app.getSharedPreferences("server", Context.MODE_PRIVATE).edit().putString("subtitle_url", server.start()).commit()
            val page = PlayerPage(media("clip.mp4"))
            page.click(R.id.ivSubTitle)
            // dialog() waits until the sheet fragment is resumed, so its view exists when it is
            // looked up here.
            page.dialog<SubtitleSettingDialogFragment>().requireView().findViewById<TextView>(R.id.tvOnLineSubtitle).performClick()
            val search = ShadowDialog.getLatestDialog()
            search.findViewById<EditText>(R.id.etSubtitle).setText("clip")
            search.findViewById<TextView>(R.id.tvSearch).performClick()

            // The results come after the loading dialog.
            assertTrue(runUntil { ShadowDialog.getLatestDialog().let { it.isShowing && it.findViewById<RecyclerView>(R.id.recyclerView) != null } })
            // The search has replaced the loading dialog with the results dialog, so the latest
            // dialog is read again here.
            val results = ShadowDialog.getLatestDialog()
            results.findViewById<RecyclerView>(R.id.recyclerView).clickRow("clip.srt")
            results.findViewById<TextView>(R.id.tvOK).performClick()
            // subtitleTrack holds a file path; while it is still null, the let yields null, so the
            // "== true" check keeps waiting until the file exists and holds the cue.
            assertTrue(runUntil { page.presenter.videoInfo.subtitleTrack?.let { File(it).readText().contains("Hello") } == true })
            assertTrue(runUntil { page.activity.window.decorView.hasText("Hello from the subtitle") })
        } finally {
            // Stopping the server in finally frees it even when an assertion above fails.
            server.stop()
        }
    }
}
