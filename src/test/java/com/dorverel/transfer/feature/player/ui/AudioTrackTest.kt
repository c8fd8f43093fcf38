/*
 * Opens the audio-track dialog for tracks.mkv through PlayerPage and the More sheet, taps a row,
 * then presses the sync plus key once. The player's state is read back through the ExoMediaPlayer
 * behind the wrapper. Helpers such as PlayerPage, media, runUntil, clickAt and restoreLoopMode are
 * shared with the other tests in this package.
 */
package com.dorverel.transfer.feature.player.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.media.exo.ExoMediaPlayer
import app.media.exo.ExoPlayerEngine
import com.dorverel.transfer.feature.player.ui.subtitle.ui.AudioTrackDialogFragment
import com.player.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job "audio track and audio sync" from the More sheet: the dialog lists the file's two audio
 * tracks, a tap plays the second, and a step of the sync key delays the sound by 0.1 s.
 */
@RunWith(RobolectricTestRunner::class)
class AudioTrackTest {
    @After
    fun tearDown() = restoreLoopMode()

    @Test
    fun audioTrackDialogSwitchesTrackAndShiftsTheSound() {
        val page = PlayerPage(media("tracks.mkv"))
        page.more(R.string.video_setting_audio_track)
        val dialog = page.dialog<AudioTrackDialogFragment>().requireView()
        val rows = dialog.findViewById<RecyclerView>(R.id.video_track_list)
        val tracks = page.presenter.playerControls!!.audioTracks
        // Three rows are listed for the file's two tracks; the test expects row 2 to select
        // tracks[1].
        assertEquals(3, rows.adapter!!.itemCount)

        rows.clickAt(2)
        val exo = (page.presenter.playerWrapper.mediaPlayer.playerCore.nativePlayer.player as ExoPlayerEngine).core as ExoMediaPlayer
        // Track switching is asynchronous, so the test polls until the engine reports the new id.
        assertTrue(runUntil { exo.playerHelper.trackInfo.selectedAudioId == tracks[1].id })
        assertEquals(tracks[1].id, page.presenter.videoInfo.audioTrackId)

        val plus = dialog.findViewById<View>(R.id.pvPlus)
        val now = SystemClock.uptimeMillis()
        // A DOWN and an UP at the same time make one tap on the plus key.
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // One step is 100 ms on the video info, and the renderers factory takes it in
        // microseconds: 100 × 1000 = 100 000.
        assertEquals(100L, page.presenter.videoInfo.audioOffset)
        assertEquals(100_000L, exo.player.renderersFactory.audioOffsetUs)
    }
}
