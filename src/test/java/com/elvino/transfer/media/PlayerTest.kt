package com.elvino.transfer.media

import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import app.player.local.VideoInfo2
import com.dorverel.transfer.feature.player.ui.restoreLoopMode
import e.a.a.a.a.c.util.PreferenceStore
import com.dorverel.share.transfer.R
import androidx.navigation.fragment.NavHostFragment
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.launchPastSplash
import com.elvino.transfer.whatsapp.runUntil
import com.dorverel.transfer.feature.player.ui.publish.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import player.presenter.PlayerPresenter
import player.service.LaunchOptions
import java.io.File
import java.time.Duration

/**
 * The player screen: a list of local videos opened at a start index plays full-screen
 * with its title, time and progress (job 1), and its controls act on the playback (job 2).
 */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @After
    fun tearDown() = restoreLoopMode()

    /**
     * Opens the player as the media viewer does: three local videos, starting at the second
     * (Forest); with [readable] false that one holds no video.
     */
    private fun openPlayer(readable: Boolean = true): MainActivity {
        val clip = File(javaClass.getResource("/media/clip.mp4")!!.toURI())
        val dir = File(Environment.getExternalStorageDirectory(), "Movies").apply { mkdirs() }
        val videos = listOf("Beach", "Forest", "City").map { name ->
            val file = clip.copyTo(File(dir, "$name.mp4"), true)
            if (!readable && name == "Forest") file.writeBytes(ByteArray(16384))
            VideoInfo2().apply { id = file.path; path = file.path; title = name }
        }
        val (activity, host) = launchPastSplash()
        val info = LaunchOptions.Params(LaunchOptions.Builder().apply {
            playList = videos
            startIndex = 1
            from = "media_detail"
        })
        host.navController.navigate(R.id.playerFragment, Bundle().apply { putSerializable(PlayerFragment.MEDIA_DATA_KEY, info) })
        if (readable) runUntil { presenter(activity)?.isPlaying() == true }
        return activity
    }

    private fun presenter(activity: MainActivity): PlayerPresenter? =
        activity.findViewById<PlayerView>(R.id.playerView)?.presenter

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** A single tap on the player's touch layer (shows or hides the controls). */
    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100f, 100f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    /** A double tap on the touch layer at this x. */
    private fun doubleTap(view: View, x: Float) {
        val time = SystemClock.uptimeMillis()
        for (down in listOf(time, time + 100)) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 100f, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, 100f, 0))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    /** A finger drags the seek bar's thumb from its start to this share of its length. */
    private fun drag(bar: SeekBar, to: Float) {
        val time = SystemClock.uptimeMillis()
        val y = bar.height / 2f
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * to
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, bar.paddingLeft.toFloat(), y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    @Test
    fun playsTheListFromTheStartIndexWithTitleTimeAndProgress() {
        val activity = openPlayer()
        assertEquals("Forest", text(activity, R.id.player_title))
        val seekBar = activity.findViewById<SeekBar>(R.id.seekbar)
        tap(activity.findViewById(R.id.bottom_view))
        assertTrue(seekBar.isShown)
        runUntil { seekBar.progress >= 1000 }
        assertEquals("00:02", text(activity, R.id.duration))
        assertEquals(2000f, seekBar.max.toFloat(), 100f)
        assertEquals("00:01", text(activity, R.id.has_played))
    }

    @Test
    fun controlsPauseSeekChangeSpeedLockAndSkip() {
        val activity = openPlayer()
        val presenter = presenter(activity)!!
        // The clips are two seconds long: the controls are tried while paused.
        activity.findViewById<View>(R.id.play_btn).performClick()
        runUntil { !presenter.isPlaying() }

        // A drag on the seek bar seeks there; a double tap on the left edge goes back (10 s: to the start).
        tap(activity.findViewById(R.id.bottom_view))
        drag(activity.findViewById(R.id.seekbar), 0.75f)
        assertEquals(1500f, presenter.playerWrapper.getCurrentPosition().toFloat(), 200f)
        doubleTap(activity.findViewById(R.id.bottom_view), 10f)
        assertTrue(presenter.playerWrapper.getCurrentPosition() < 500)
        assertEquals("Forest", presenter.videoInfo.title)

        activity.findViewById<View>(R.id.rate_video).performClick()
        // The eight speeds are listed in the speed dialog, fastest first.
        val speeds = { presenter.playerWrapper.viewHolder.controllerView.rateDialog?.view?.findViewById<LinearLayout>(R.id.llRateList) }
        runUntil { speeds()?.childCount == 8 }
        speeds()!!.getChildAt(0).performClick()
        runUntil { text(activity, R.id.rate_video) == "2.0x" }
        assertEquals(2.0f, presenter.videoInfo.playSpeed)

        activity.findViewById<View>(R.id.lock).performClick()
        assertTrue(presenter.isLocked())
        assertFalse(activity.findViewById<View>(R.id.next_btn).isShown)
        activity.findViewById<View>(R.id.lock).performClick()
        assertFalse(presenter.isLocked())

        assertFalse(presenter.isPlaying())
        assertEquals("Forest", text(activity, R.id.player_title))
        activity.findViewById<View>(R.id.next_btn).performClick()
        runUntil { activity.findViewById<TextView>(R.id.player_title)?.text == "City" }
    }

    @Test
    fun completionPlaysOnThroughTheListAndTheLastOneClosesThePlayer() {
        // Play in order: the list does not start again after its last video.
        PreferenceStore.putInt2("video_loop_mode", 1)
        val activity = openPlayer()
        runUntil { activity.findViewById<TextView>(R.id.player_title)?.text == "City" }
        runUntil { activity.findViewById<View>(R.id.playerView) == null }
    }

    @Test
    fun anUnreadableVideoClosesThePlayerOnce() {
        val activity = openPlayer(readable = false)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        runUntil { host.navController.currentDestination?.id != R.id.playerFragment }
        assertEquals(R.id.homeFragment, host.navController.currentDestination?.id)
    }
}
