package com.elvino.transfer.main

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.dorverel.share.transfer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Recent tab from the launcher: past the splash, its list opens with the category tiles. */
@RunWith(RobolectricTestRunner::class)
class RecentTest {

    @Test
    fun recentTabShowsTheListWithItsCategoryTiles() {
        val (activity, host) = launchPastSplash()

        activity.findViewById<View>(R.id.recentTabTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.recentFragment, host.navController.currentDestination?.id)
        assertTrue(activity.findViewById<View>(R.id.recyclerView).isShown)
        for (tile in listOf(R.id.imageCl, R.id.videoCl, R.id.musicCl, R.id.appCl, R.id.docsCl, R.id.receivedCl)) {
            assertTrue(activity.findViewById<View>(tile).isShown)
        }
    }
}

/** Starts the launcher (on the intent, if given) with storage granted and taps the splash's Start, as a user entering Home does. */
fun launchPastSplash(intent: Intent? = null): Pair<MainActivity, NavHostFragment> {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    val home = host.childFragmentManager.primaryNavigationFragment!!
    home.childFragmentManager.findFragmentByTag("SplashFragment10000")!!
        .requireView().findViewById<View>(R.id.splashStartTv).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return activity to host
}
