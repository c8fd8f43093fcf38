package app.player.guide

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.player.local.VideoInfo2
import app.player.media.util.MediaUtilsKt.getIntSetting
import com.dorverel.share.transfer.R
import com.dorverel.transfer.feature.player.ui.ui.dialog.VideoSettingDialogFragment
import com.dorverel.transfer.feature.player.ui.clickRow
import com.dorverel.transfer.feature.player.ui.hasText
import com.elvino.transfer.main.MainActivity
import e.a.a.a.a.c.util.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import player.presenter.PlayerPresenter
import player.service.LaunchOptions
import java.io.File
import java.time.Duration

/** Job 8 from the player as the media viewer opens it: the first-time guide and the sleep timer. */
@RunWith(RobolectricTestRunner::class)
class SleepTimerAndGuideTest {

    /** The guide's stored step and finish flag outlive other player tests (the float window's return starts the guide). */
    @Before
    fun freshGuide() {
        PreferenceStore.putInt2("sp_key_cur_guide_step", 0)
        app.player.media.util.MediaUtilsKt.setBooleanSetting("sp_key_finish_guide", false)
    }

    /** The loop mode outlives the test in PreferenceStore: back to the default (list order). */
    @After
    fun restoreLoopMode() = PreferenceStore.putInt2("video_loop_mode", 2)

    @Test
    fun guideStepsAdvance() {
        val (activity, presenter) = openPlayer()
        // More > Tutorials starts the guide.
        activity.findViewById<View>(R.id.video_More).performClick()
        idle(100)
        activity.supportFragmentManager.fragments.filterIsInstance<VideoSettingDialogFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.recyclerView).clickRow(activity.getString(R.string.video_setting_tutorials))
        // Upright, the guide opens with its prompt; its button goes on to the gesture step.
        val rotate = activity.getString(R.string.player_ui_guide_rotate)
        val prompt = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.window!!.decorView.hasText(rotate) } }
        runUntil { prompt() != null || gestureOverlay(activity)?.isShown == true }
        if (gestureOverlay(activity)?.isShown != true) {
            prompt()!!.findViewById<View>(R.id.tvDialogOk).performClick()
            runUntil { gestureOverlay(activity)?.isShown == true }
        }
        assertEquals(1, getIntSetting("sp_key_cur_guide_step"))

        // Skip on the gesture step asks first; confirmed, the overlay goes and a button's bubble shows.
        activity.findViewById<View>(R.id.tvGuideSkip).performClick()
        runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDialogOk).performClick()
        runUntil { getIntSetting("sp_key_cur_guide_step") != 1 && bubbleText(activity) != null }
        assertFalse(gestureOverlay(activity)!!.isShown)
        val second = getIntSetting("sp_key_cur_guide_step")
        val secondText = bubbleText(activity)

        // Tapping the bubble moves on to the next step's bubble.
        activity.findViewById<View>(R.id.flBubble).performClick()
        runUntil { getIntSetting("sp_key_cur_guide_step") != second && bubbleText(activity) != secondText }
    }

    @Test
    fun sleepTimerPausesWhenTheCountdownEnds() {
        val (activity, presenter) = openPlayer()
        // More > 15 min starts the countdown; the controller registers the presenter's pause with it.
        activity.findViewById<View>(R.id.video_More).performClick()
        idle(100)
        val settings = activity.supportFragmentManager.fragments.filterIsInstance<VideoSettingDialogFragment>().single()
        settings.requireView().findViewById<View>(R.id.rbMin15).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14))
        idle(100)
        assertTrue(presenter.isPlaying())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        runUntil { !presenter.isPlaying() }
    }

    private fun openPlayer(): Pair<FragmentActivity, PlayerPresenter> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        PreferenceStore.putInt2("video_loop_mode", 0) // repeat the current video
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(100)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val video = VideoInfo2().apply {
            path = File(javaClass.getResource("/media/long.mp4")!!.toURI()).path
            title = "long"
        }
        val params = LaunchOptions.Params(LaunchOptions.Builder().apply {
            playList = listOf(video)
            from = "media_detail"
        })
        host.navController.navigate(R.id.playerFragment, bundleOf("mediaDataKey" to params))
        runUntil { PlayerPresenter.currentPresenter?.isPlaying() == true }
        return activity to PlayerPresenter.currentPresenter
    }

    private fun gestureOverlay(activity: FragmentActivity) = activity.findViewById<View>(R.id.player_gesture_guide_view)

    private fun bubbleText(activity: FragmentActivity) =
        activity.findViewById<TextView>(R.id.tvBubble)?.text?.toString()

    /**
     * Runs the main looper's clock at a fifth of the wall clock's pace, so that the guide's steps on
     * the IO threads keep well ahead of the video's end (its repeat takes the guide down).
     */
    private fun idle(ms: Long) {
        for (t in 0 until ms step 2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2))
            Thread.sleep(10)
        }
    }

    /** Waits for the condition up to a minute of wall time, on a loaded machine too. */
    private fun runUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            idle(2)
        }
        assertTrue("timed out", condition())
    }
}
