/*
 * Drives the picker's file tab, with Robolectric standing in for the device. The tab is reached by
 * jumping its pager, and the test walks storage, Movies and Clips by tapping rows found through
 * their labels. It selects clip.mp4 through the row's select icon and checks that the count badge
 * reads 1. Back then goes up one folder without leaving mainFragment, and tapping the file row
 * itself navigates to the media viewer.
 */
package com.elvino.transfer.explorer

import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.dorverel.share.transfer.R
import com.elvino.transfer.search.openPicker
import com.elvino.transfer.recent.BrowseMedia
import com.elvino.transfer.whatsapp.runUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The picker's file tab: down the storage's folders, pick a file, Back goes up, a video opens the viewer. */
@RunWith(RobolectricTestRunner::class)
class ExplorerTest {

    @Test
    fun theFileTabBrowsesFoldersPicksAFileAndOpensAVideo() {
        BrowseMedia.putSampleFiles()
        val (activity, host) = openPicker()
        runUntil { activity.findViewById<View>(R.id.viewPager)?.isShown == true }
        // Jumps to page 4 without smooth scrolling, so no animation has to settle first.
        activity.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(4, false)
        // Finds the TextView whose text equals the name anywhere in the window, then the row that
        // holds it; null while the row is not yet shown.
        fun row(name: String) = BrowseMedia.find(activity.window.decorView) { it is TextView && it.text == name }?.let(BrowseMedia::rowOf)

        // the top lists the storages; the built-in one holds the sample folders
        val storage = Environment.getExternalStorageDirectory().name
        BrowseMedia.idleUntil { row(storage) != null }
        row(storage)!!.performClick()
        BrowseMedia.idleUntil { row("Movies") != null }
        row("Movies")!!.performClick()
        BrowseMedia.idleUntil { row("Clips") != null }
        row("Clips")!!.performClick()
        BrowseMedia.idleUntil { row("clip.mp4") != null }
        // Tapping the select icon selects the file rather than opening it, which the badge count
        // of 1 then shows.
        row("clip.mp4")!!.findViewById<View>(R.id.selectIv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1", activity.findViewById<TextView>(R.id.selectFileCountTv).text.toString())

        // Back moves up from Clips to Movies inside the tab; the nav destination stays
        // mainFragment.
        activity.onBackPressedDispatcher.onBackPressed()
        BrowseMedia.idleUntil { row("Clips") != null }
        assertEquals(R.id.mainFragment, host.navController.currentDestination?.id)
        row("Clips")!!.performClick()
        BrowseMedia.idleUntil { row("clip.mp4") != null }
        // A tap on the row itself, not its select icon, opens the viewer.
        row("clip.mp4")!!.performClick()
        BrowseMedia.idleUntil { host.navController.currentDestination?.id == R.id.mediaDetailFragment }
        assertEquals(R.id.mediaDetailFragment, host.navController.currentDestination?.id)
    }
}
