package com.dorverel.transfer.feature.player.ui

import android.graphics.Bitmap
import android.media.MediaFormat
import android.os.Environment
import android.view.View
import android.widget.RadioButton
import app.player.controller.VideoControllerView
import com.player.ui.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * Job "clip and GIF recorder" from the More sheet: the recorder panel's confirm cuts the chosen
 * range of the video into an MP4, and with GIF picked makes a GIF of it. Robolectric has no
 * demuxer or decoder, so the test hands the extractor the clip's video track and the retriever
 * its frames.
 */
@RunWith(RobolectricTestRunner::class)
class ClipRecorderTest {
    @After
    fun tearDown() = restoreLoopMode()

    @Test
    fun recorderWritesAClipAndAGifOfTheRange() {
        val video = media("clip.mp4")
        val source = DataSource.toDataSource(video.path)
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 64, 36), ByteArray(5000) { it.toByte() })
        val frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888)
        for (ms in 0L..2000L) ShadowMediaMetadataRetriever.addFrame(source, ms * 1000, frame)
        val page = PlayerPage(video)
        val controller = page.presenter.playerView as VideoControllerView
        for ((type, folder, suffix) in listOf(
            Triple(R.id.rbVideo, Environment.DIRECTORY_MOVIES, ".mp4"), Triple(R.id.rbGif, Environment.DIRECTORY_PICTURES, ".gif"))) {
            page.more(R.string.video_setting_cut)
            controller.repeatView.findViewById<RadioButton>(type).isChecked = true
            controller.repeatView.findViewById<View>(R.id.tvConfirm).performClick()
            val out = Environment.getExternalStoragePublicDirectory(folder)
            assertTrue(runUntil { out.listFiles()?.any { it.name.startsWith("clip_") && it.name.endsWith(suffix) && it.length() > 0 } == true })
            controller.recorderView.hide()
        }
    }
}
