/*
 * Tests the Recent tab and defines launchPastSplash, which the other screen tests use to reach
 * Home. The first test checks that the tab shows its list and six category tiles. The second
 * long-presses the sample report.pdf row to enter edit mode. It shares the file and checks that
 * the chooser wraps a single content Uri whose display name is report.pdf, and that sharing leaves
 * edit mode. It then long-presses the row again, deletes it through the confirm dialog, and
 * expects the row gone and the file removed from disk.
 */
package com.elvino.transfer.main

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.OpenableColumns
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.recent.BrowseMedia
import java.io.File
import java.time.Duration
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.dorverel.share.transfer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Recent tab from the launcher: its list opens with the category tiles; a long-pressed file is shared and deleted from the edit bar. */
@RunWith(RobolectricTestRunner::class)
class RecentTest {

    @Test
    fun recentTabShowsTheListWithItsCategoryTiles() {
        val (activity, host) = launchPastSplash()

        activity.findViewById<View>(R.id.recentTabTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.recentFragment, host.navController.currentDestination?.id)
        assertTrue(activity.findViewById<View>(R.id.recyclerView).isShown)
        // All six category tiles must be visible on the Recent screen.
        for (tile in listOf(R.id.imageCl, R.id.videoCl, R.id.musicCl, R.id.appCl, R.id.docsCl, R.id.receivedCl)) {
            assertTrue(activity.findViewById<View>(tile).isShown)
        }
    }

    @Test
    fun aLongPressedFileIsSharedThroughAContentUriThenDeleted() {
        BrowseMedia.putSampleFiles()
        // The path the test later checks no longer exists once the row is deleted.
        val report = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf")
        val (activity, host) = launchPastSplash()
        activity.findViewById<View>(R.id.recentTabTv).performClick()
        // taps closer than 500 ms after the start count as a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Searches only inside the list, so matching text elsewhere in the window is ignored.
        fun row() = BrowseMedia.find(list) { it is TextView && it.text == "report.pdf" }?.let(BrowseMedia::rowOf)
        fun longPressRow() {
            var position = 0
            // Scrolls to a new position on each pass, wrapping with %, so a row far down the list
            // is reached; with 5 items it tries 0, 1, 2, 3, 4, 0 and so on. An empty adapter makes
            // the % divide by zero.
            BrowseMedia.idleUntil { list.scrollToPosition(position++ % list.adapter!!.itemCount); row() != null }
            // The long press enters edit mode, which shows the bottom bar checked next.
            row()!!.performLongClick()
        }

        longPressRow()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.findViewById<View>(R.id.receiveBottomMainCl).isShown)
        activity.findViewById<View>(R.id.shareCl).performClick()
        // Share starts a chooser; the intent that carries the file is wrapped inside it under
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        // The file goes out as a content Uri rather than a file: path.
        assertEquals("content", shared.scheme)
        // Resolves the Uri back through its provider to confirm which file it names; use closes
        // the cursor.
        val name = activity.contentResolver.query(shared, null, null, null, null)!!.use { it.moveToFirst(); it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) }
        assertEquals("report.pdf", name)
        shadowOf(Looper.getMainLooper()).idle()
        // Sharing ends edit mode, so the bar hides.
        assertFalse(activity.findViewById<View>(R.id.receiveBottomMainCl).isShown)

        // Edit mode has ended, so the row is long-pressed again before deleting.
        longPressRow()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.deleteCl).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val recent = host.childFragmentManager.primaryNavigationFragment!!
        // Delete asks first; the confirm dialog is the only CustomDialog among the Recent
        // fragment's children.
        val dialog = recent.childFragmentManager.fragments.filterIsInstance<CustomDialog>().single()
        dialog.requireView().findViewById<View>(R.id.dialogPositiveTv).performClick()
        // Deletion completes asynchronously, so the test waits for the row to leave the list.
        BrowseMedia.idleUntil { row() == null }
        assertFalse(report.exists())
        assertNull(row())
    }
}

/** Starts the launcher (on the intent, if given) with storage granted and taps the splash's Start, as a user entering Home does. */
fun launchPastSplash(intent: Intent? = null): Pair<MainActivity, NavHostFragment> {
    // Only storage is granted here; callers that need more grant it before calling.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    // A null intent builds the Activity with Robolectric's default launch intent.
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    val home = host.childFragmentManager.primaryNavigationFragment!!
    // The !! fails the calling test at once if no splash is shown.
    home.childFragmentManager.findFragmentByTag("SplashFragment10000")!!
        .requireView().findViewById<View>(R.id.splashStartTv).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    // Callers destructure this pair as (activity, host).
    return activity to host
}
