package com.dorverel.transfer.feature.player.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.player.local.VideoInfo2
import e.a.a.a.a.c.util.PreferenceStore
import com.dorverel.transfer.feature.player.ui.publish.PlayerView
import com.dorverel.transfer.feature.player.ui.ui.dialog.VideoSettingDialogFragment
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.launchPastSplash
import com.elvino.transfer.media.PlayerFragment
import com.player.ui.R
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.presenter.PlayerPresenter
import player.service.LaunchOptions
import java.io.File
import java.time.Duration

/**
 * Puts back the play mode that [PlayerPage] changes (it outlives a test in PreferenceStore), and
 * leaves the player page, so that no page of this test is left to close in the next one.
 */
fun restoreLoopMode() {
    PreferenceStore.putInt2("video_loop_mode", 2)
    openPage?.let {
        openPage = null
        it.host.navController.popBackStack(R.id.homeFragment, false)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

private var openPage: PlayerPage? = null

/** A test media file copied into a folder of the app's own, with the named files beside it. */
fun media(name: String, vararg beside: String): File {
    val dir = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "videos").apply { mkdirs() }
    for (file in listOf(name) + beside) {
        PlayerPage::class.java.getResourceAsStream("/media/$file")!!.use { input ->
            File(dir, file).outputStream().use { input.copyTo(it) }
        }
    }
    return File(dir, name)
}

/** Runs the main looper with its clock (which the player's engine reads) until [done] holds. */
fun runUntil(done: () -> Boolean): Boolean {
    for (i in 0 until 1000) {
        if (done()) return true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
    return done()
}

/** The lengths of the test videos, in ms. */
val lengths = mapOf("clip.mp4" to 2000L, "clip.avi" to 2200L, "long.mp4" to 7000L)

/** The player page opened from the launcher (or again in an open one) on a play list, as a page opens it. */
class PlayerPage(vararg files: File, loopMode: Int = 0, launched: Pair<MainActivity, NavHostFragment> = launchPastSplash()) {
    val activity: MainActivity
    val host: NavHostFragment
    val presenter: PlayerPresenter

    init {
        val (activity, host) = launched
        this.host = host
        openPage = this
        // The user's play mode: by default repeat the current video, so the short test clips keep playing.
        PreferenceStore.putInt2("video_loop_mode", loopMode)
        this.activity = activity
        val params = LaunchOptions.Params(LaunchOptions.Builder().apply {
            // As the media library hands them on: with the length it found.
            playList = files.map { VideoInfo2().apply { path = it.path; title = it.name; duration = lengths[it.name] ?: 0 } }
        })
        host.navController.navigate(R.id.playerFragment, bundleOf(PlayerFragment.MEDIA_DATA_KEY to params))
        val ok = runUntil { activity.findViewById<PlayerView>(R.id.playerView)?.presenter?.playerWrapper?.mediaPlayer?.isPrepared() == true }
        assertTrue(ok)
        presenter = activity.findViewById<PlayerView>(R.id.playerView).presenter!!
    }

    fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    inline fun <reified T : Fragment> dialog(): T {
        assertTrue(runUntil { activity.supportFragmentManager.fragments.any { it is T && it.isResumed } })
        return activity.supportFragmentManager.fragments.first { it is T } as T
    }

    /** Opens the "More" sheet and taps its row with this text. */
    fun more(text: Int) {
        click(R.id.video_More)
        dialog<VideoSettingDialogFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .clickRow(activity.getString(text))
    }
}

/** Taps the row at this position of a list. */
fun RecyclerView.clickAt(position: Int) {
    scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
}

/** Taps the row of a list that shows this text. */
fun RecyclerView.clickRow(text: String) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    val row = (0 until childCount).map { getChildAt(it) }.first { it.hasText(text) }
    row.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
}

fun View.hasText(text: String): Boolean =
    (this is TextView && this.text.toString() == text) ||
        (this is ViewGroup && (0 until childCount).any { getChildAt(it).hasText(text) })
