/*
 * Exercises Recent's browse pages against files made by BrowseMedia. The first test taps each
 * category tile, waits for a file of that kind, checks the destination and that a file of another
 * kind is absent, then goes back. The second test opens a folder group, long-presses a file into
 * send mode, and checks that Back first leaves that mode. BrowseMedia writes sample files on the
 * shadowed external storage and answers MediaStore queries from a fake provider, so the app's
 * media lookups return exactly those rows. Its idleUntil, find, texts and rowOf helpers let the
 * tests poll the screen while loading runs off the main thread.
 */
package com.elvino.transfer.recent

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.launchPastSplash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Recent's category tiles and group rows open pages that list the files found on the shadowed storage. */
@RunWith(RobolectricTestRunner::class)
class GroupRecentTest {

    @Test
    fun eachCategoryTileOpensItsPageWithTheFilesOfThatKind() {
        // Runs before launch so the files and the provider are in place before any page queries
        // them.
        BrowseMedia.putSampleFiles()
        val (activity, host) = launchPastSplash()
        activity.findViewById<View>(R.id.recentTabTv).performClick()
        BrowseMedia.idleUntil { activity.findViewById<View>(R.id.imageCl)?.isShown == true }
        // Each entry is a tile, its destination and one text its page must show; the image entry
        // expects today's date in yyyy.MM.dd form because the sample photos were written just now.
        val tiles = listOf(
            // photos by the day they were taken
            Triple(R.id.imageCl, R.id.fileManImageFragment, java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.ENGLISH).format(java.util.Date())),
            Triple(R.id.videoCl, R.id.fileManVideoFragment, "clip.mp4"),
            Triple(R.id.musicCl, R.id.fileManMusicFragment, "song.mp3"),
            Triple(R.id.appCl, R.id.fileManApkFragment, "tool.apk"),
            Triple(R.id.docsCl, R.id.fileManDocFragment, "report.pdf")
        )
        // Every iteration starts on Recent, because the previous one ends by waiting for
        // recentFragment after Back.
        for ((tile, page, shown) in tiles) {
            activity.findViewById<View>(tile).performClick()
            BrowseMedia.idleUntil { BrowseMedia.texts(activity).contains(shown) }
            assertEquals(page, host.navController.currentDestination?.id)
            assertTrue(shown, BrowseMedia.texts(activity).contains(shown))
            // only the tile's kind is listed
            assertFalse(BrowseMedia.texts(activity).contains(if (shown == "report.pdf") "tool.apk" else "report.pdf"))
            activity.onBackPressedDispatcher.onBackPressed()
            BrowseMedia.idleUntil { host.navController.currentDestination?.id == R.id.recentFragment }
        }
    }

    @Test
    fun aGroupRowOpensThatFolderAndALongPressPicksAFileToSend() {
        BrowseMedia.putSampleFiles()
        val (activity, host) = launchPastSplash()
        activity.findViewById<View>(R.id.recentTabTv).performClick()
        BrowseMedia.idleUntil { activity.findViewById<View>(R.id.imageCl)?.isShown == true }
        // the newest group comes first, right under the tiles
        activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).scrollToPosition(2)
        BrowseMedia.idleUntil { BrowseMedia.texts(activity).contains("Clips") }
        // find matches only shown views, and rowOf climbs to the RecyclerView's direct child, so
        // the click goes to the row rather than its text view.
        BrowseMedia.rowOf(BrowseMedia.find(activity.window.decorView) { it is TextView && it.text == "Clips" }!!).performClick()
        BrowseMedia.idleUntil { BrowseMedia.texts(activity).contains("clip.mp4") }
        assertEquals(R.id.groupRecentFragment, host.navController.currentDestination?.id)
        // song.mp3 lives in Music/Songs, so its absence shows the page lists only the tapped
        // folder.
        assertFalse(BrowseMedia.texts(activity).contains("song.mp3"))
        val row = BrowseMedia.find(activity.window.decorView) { it is TextView && it.text == "clip.mp4" }!!
        BrowseMedia.rowOf(row).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.findViewById<View>(R.id.sendCl).isShown)
        // Back leaves edit mode first, then the page
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Still on the group page after one Back, which shows edit mode took that Back.
        assertEquals(R.id.groupRecentFragment, host.navController.currentDestination?.id)
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.recentFragment, host.navController.currentDestination?.id)
    }
}

/** Browse tests' storage: sample files of each kind, and MediaStore's image, video and audio tables over them. */
object BrowseMedia {

    /**
     * Pairs of MediaStore table name and file, read on every query; the object outlives a single
     * test, so putSampleFiles clears them first.
     */
    private val rows = mutableListOf<Pair<String, File>>()

    /**
     * Makes the folder under dir and writes 2048 zero bytes, so each sample has a nonzero size.
     */
    fun file(folder: String, name: String, dir: File = Environment.getExternalStorageDirectory()): File {
        val parent = File(dir, folder).apply { mkdirs() }
        return File(parent, name).apply { writeBytes(ByteArray(2048)) }
    }

    /** Registers the file in MediaStore's table (images, video or audio). */
    fun media(table: String, folder: String, name: String): File = file(folder, name).also { rows.add(table to it) }

    fun putSampleFiles() {
        rows.clear()
        // Registered under the "media" authority that MediaStore content URIs use, so the app's
        // media queries reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        media("images", "Pictures/Trip", "beach.jpg")
        media("images", "Pictures/Trip", "hill.jpg")
        // A modified time one minute in the future makes clip.mp4 the newest sample, which the
        // group-row test relies on.
        media("video", "Movies/Clips", "clip.mp4").setLastModified(System.currentTimeMillis() + 60_000)
        media("audio", "Music/Songs", "song.mp3")
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // The apk and pdf get no MediaStore row, so the provider never returns them.
        file("", "tool.apk", downloads)
        file("", "report.pdf", downloads)
        File(Environment.getExternalStorageDirectory(), "Empty").mkdirs()
    }

    class MediaStoreProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
            val cursor = MatrixCursor(arrayOf("_data", "_display_name", "_size", "date_added", "date_modified"))
            // Only the first selection argument is used, as a path prefix with a trailing %
            // removed as in a LIKE pattern; for example "/x/Movies/%" keeps only rows under
            // /x/Movies, and with no arguments every row of the table matches.
            val prefix = args?.firstOrNull()?.removeSuffix("%") ?: ""
            for ((table, file) in rows) {
                // The table name may be any path segment of the URI, so a URI with a "video"
                // segment returns only video rows; both dates are lastModified in seconds.
                if (uri.pathSegments.contains(table) && file.path.startsWith(prefix)) {
                    cursor.addRow(arrayOf(file.path, file.name, file.length(), file.lastModified() / 1000, file.lastModified() / 1000))
                }
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** Runs the main looper until the condition holds (loads run on background threads), at most 5 s. */
    fun idleUntil(condition: () -> Boolean) {
        // 250 rounds of idle plus a 20 ms sleep allow about 5 s; on timeout it returns without
        // failing, so callers assert afterwards.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
    }

    fun find(view: View, match: (View) -> Boolean): View? {
        // Depth-first, parent before children, and skips views that are not shown; the first match
        // ends the search.
        if (view.isShown && match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /** The texts shown on screen. */
    fun texts(activity: MainActivity): Set<String> = mutableSetOf<String>().also { set ->
        find(activity.window.decorView) { if (it is TextView) set.add(it.text.toString()); false }
    }

    /** The list row holding the view. */
    fun rowOf(view: View): View {
        var v = view
        // Climbs until the next parent is a RecyclerView; with no RecyclerView above, it stops at
        // the first ancestor whose parent is not a View and returns that ancestor.
        while ((v.parent as? View)?.let { it is androidx.recyclerview.widget.RecyclerView } == false) v = v.parent as View
        return v
    }
}
