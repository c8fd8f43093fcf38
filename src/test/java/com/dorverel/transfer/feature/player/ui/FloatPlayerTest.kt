package com.dorverel.transfer.feature.player.ui

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import app.floatwindow.FloatWindowManager
import app.floatwindow.controller.FloatWindowImpl
import app.player.local.VideoInfo2
import app.player.media.util.MediaUtilsKt
import e.a.a.a.a.c.util.PreferenceStore
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.media.PlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import player.presenter.PlayerPresenter
import player.service.LaunchOptions
import java.io.File
import java.time.Duration

/**
 * Job "floating window": a local video plays on the player page, the float button moves it into
 * the overlay window (permission granted here), the mini player's play/pause reaches FloatPlayer
 * and the player, and its full-screen button brings the same session back to the page.
 */
@RunWith(RobolectricTestRunner::class)
class FloatPlayerTest {

    @Test
    fun entersFloatModeAndReturns() {
        ShadowSettings.setCanDrawOverlays(true)
        // A new user: the guide has not been started or finished (its flags outlive other tests).
        PreferenceStore.putInt2("sp_key_cur_guide_step", 0)
        MediaUtilsKt.setBooleanSetting("sp_key_finish_guide", false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(100)
        val path = File(javaClass.getResource("/media/clip.mp4")!!.toURI()).path
        val video = VideoInfo2().apply { this.path = path; title = "clip" }
        val params = LaunchOptions.Params(LaunchOptions.Builder().apply { playList = listOf(video); from = "test" })
        Navigation.findNavController(activity, R.id.nav_host_fragment)
            .navigate(R.id.playerFragment, bundleOf(PlayerFragment.MEDIA_DATA_KEY to params))
        idle(100)
        val presenter = PlayerPresenter.currentPresenter!!
        runUntil { presenter.isPlaying() }

        activity.findViewById<ImageView>(R.id.player_enter_float_screen).performClick()
        idle(200)
        assertTrue(FloatPlayer.isFloatWindowShowing())
        val window = FloatWindowManager.controllers!!["float"] as FloatWindowImpl
        val controls = window.controllerView!!

        controls.findViewById<ImageView>(R.id.ivPlayOrPause).performClick()
        idle(200)
        assertFalse(presenter.isPlaying())

        Thread.sleep(800) // taps within 800 ms (wall clock) of the window's making are ignored
        controls.performFullScreenClick()
        idle(500)
        assertFalse(FloatPlayer.isFloatWindowShowing())
        assertEquals(R.id.playerFragment, Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id)
        assertEquals(presenter, PlayerPresenter.currentPresenter)
        // The page shows the picture and the controls again, and the controls work.
        assertEquals(activity.window.decorView, presenter.playerWrapper.mediaPlayer.playerCore.rootView)
        activity.findViewById<View>(R.id.play_btn).performClick()
        runUntil { presenter.isPlaying() }
        // The first-time guide starts with its prompt to turn the phone.
        val rotate = activity.getString(R.string.player_ui_guide_rotate)
        runUntil { ShadowDialog.getShownDialogs().any { it.isShowing && it.window!!.decorView.hasText(rotate) } }
    }

    private fun idle(ms: Long) {
        var t = 0L
        while (t < ms) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
            t += 10
        }
    }

    private fun runUntil(condition: () -> Boolean) {
        var i = 0
        while (i < 1000 && !condition()) {
            idle(10)
            i++
        }
        assertTrue("timed out", condition())
    }
}
