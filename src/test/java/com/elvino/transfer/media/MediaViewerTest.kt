/*
 * Walks the media viewer as reached from the Recent tab. A picture cell at the end of Recent's
 * list opens mediaDetailFragment, whose pager holds two items. The test swipes to the other page
 * and takes its name from the fragment's view model. It opens the info panel, checks the name and
 * a 2.00KB size, and finds that Back closes only the panel. The select action then puts exactly
 * that file into the activity-scoped SenderFileSelectedViewModel. A second Back returns to Recent,
 * where the Videos tile and the clip.mp4 row open the viewer on a page with its play button shown.
 */
package com.elvino.transfer.media

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.launchPastSplash
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel
import com.elvino.transfer.recent.BrowseMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Recent's picture opens the viewer on its folder: swipe to the next one, its info, pick it to send; a video shows Play. */
@RunWith(RobolectricTestRunner::class)
class MediaViewerTest {

    @Test
    fun aRecentPictureOpensTheViewerOnItsFolder() {
        BrowseMedia.putSampleFiles()
        val (activity, host) = launchPastSplash()
        activity.findViewById<View>(R.id.recentTabTv).performClick()
        // Waits for the category tiles, so the list is populated before it is scrolled.
        BrowseMedia.idleUntil { activity.findViewById<View>(R.id.imageCl)?.isShown == true }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolls to the last item on each pass, then looks for the first picture cell there.
        BrowseMedia.idleUntil { list.scrollToPosition(list.adapter!!.itemCount - 1); BrowseMedia.find(list) { it.id == R.id.image0Fl } != null }
        BrowseMedia.find(list) { it.id == R.id.image0Fl }!!.performClick()
        BrowseMedia.idleUntil { host.navController.currentDestination?.id == R.id.mediaDetailFragment }
        assertEquals(R.id.mediaDetailFragment, host.navController.currentDestination?.id)

        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        // The viewer's pager holds two items, the pictures it was opened on.
        assertEquals(2, pager.adapter!!.itemCount)
        // A picture page keeps its play icon invisible.
        assertEquals(View.INVISIBLE, pager.findViewById<View>(R.id.image_play).visibility)
        // Picks whichever page is not current: 0 gives 1, and 1 gives 0.
        val other = if (pager.currentItem == 0) 1 else 0
        // The expected name is read from the view model before swiping, so the info panel can be
        // checked against it.
        val otherName = (host.childFragmentManager.primaryNavigationFragment as MediaDetailFragment).vm().dataList[other].name
        pager.currentItem = other
        shadowOf(Looper.getMainLooper()).idle()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(R.id.action_menu_info, 0)
        BrowseMedia.idleUntil { BrowseMedia.texts(activity).contains(otherName) }
        assertTrue(BrowseMedia.texts(activity).contains(otherName))
        assertTrue(BrowseMedia.texts(activity).contains("2.00KB"))
        // Back closes the info panel first, then the viewer
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // After the first Back the viewer is still the destination, because only the info panel
        // closed.
        assertEquals(R.id.mediaDetailFragment, host.navController.currentDestination?.id)

        // Select adds the page now shown, not the one the viewer opened on.
        toolbar.menu.performIdentifierAction(R.id.action_menu_select, 0)
        val selected = ViewModelProvider(activity)[SenderFileSelectedViewModel::class.java]
        // Exactly one file is selected, and its name after the last '/' matches the swiped-to
        // page.
        assertEquals(otherName, selected.selectFileList.single().filePath.substringAfterLast('/'))
        // The second Back leaves the viewer for Recent.
        activity.onBackPressedDispatcher.onBackPressed()
        BrowseMedia.idleUntil { host.navController.currentDestination?.id == R.id.recentFragment }
        assertEquals(R.id.recentFragment, host.navController.currentDestination?.id)

        // A video of the Videos page opens on a page with the play button
        activity.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        BrowseMedia.idleUntil { activity.findViewById<View>(R.id.videoCl)?.isShown == true }
        activity.findViewById<View>(R.id.videoCl).performClick()
        BrowseMedia.idleUntil { BrowseMedia.texts(activity).contains("clip.mp4") }
        BrowseMedia.rowOf(BrowseMedia.find(activity.window.decorView) { it is TextView && it.text == "clip.mp4" }!!).performClick()
        BrowseMedia.idleUntil { host.navController.currentDestination?.id == R.id.mediaDetailFragment }
        // A video page shows the play button that picture pages hide.
        assertTrue(activity.findViewById<ViewPager2>(R.id.view_pager).findViewById<View>(R.id.image_play).isShown)
    }
}
