/*
 * Drives the app's search through the UI under Robolectric, with real files on the emulated
 * external storage. The test lays out a folder of named files plus a hidden folder, opens the file
 * picker through `openPicker`, enters search, and reads the result list row by row. The shared
 * `shown` helper turns each laid-out row into text, using the group header's text when a row has
 * no name view. The second half uses the same field and helper to check that a quickly cleared
 * word leaves the list empty and that retyping a word searches it again.
 */
package com.elvino.transfer.search

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorverel.share.transfer.R
import androidx.navigation.fragment.NavHostFragment
import com.elvino.transfer.main.MainActivity
import com.elvino.transfer.main.launchPastSplash
import com.elvino.transfer.whatsapp.runUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Search from the file picker: typing a word lists the files whose names hold it, by kind; hidden folders are left out. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Test
    fun typedWordListsMatchingFilesByKind() {
        val root = Environment.getExternalStorageDirectory()
        val dir = File(root, "Holiday").apply { mkdirs() }
        // Four files, each holding its own name as text; three contain "beach" in some letter case
        // and one does not, so the match has to ignore case.
        listOf("Beach.jpg", "beach-walk.mp4", "mountain.jpg", "beach notes.txt").forEach { File(dir, it).writeText(it) }
        // A match inside a dot-named folder must never show, so the expected list below has no
        // entry for this file.
        File(root, ".cache").apply { mkdirs() }.resolve("beach-thumb.jpg").writeText("thumb")
        val (activity, host) = openPicker()
        // The search icon appears only once the picker page is shown, so the click waits for it.
        runUntil { activity.findViewById<View>(R.id.barSearchIv)?.isShown == true }
        activity.findViewById<View>(R.id.barSearchIv).performClick()
        // Half a second of main-looper time lets the navigation to the search page finish before
        // its destination is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(R.id.searchFragment, host.navController.currentDestination?.id)

        activity.findViewById<EditText>(R.id.searchEdt).setText("BEACH")
        fun shown(): List<String> {
            val list = activity.findViewById<RecyclerView>(R.id.searchResultRv)
            return (0 until list.childCount).map {
                val row = list.getChildAt(it)
                (row.findViewById<TextView>(R.id.nameTv) ?: row.findViewById(R.id.groupNameTv)).text.toString()
            }
        }
        // Six rows are three kind headers plus one file under each: Images over Beach.jpg, Videos
        // over beach-walk.mp4, Documents over beach notes.txt.
        runUntil { shown().size == 6 }
        assertEquals(listOf("Images", "Beach.jpg", "Videos", "beach-walk.mp4", "Documents", "beach notes.txt"), shown())
        assertEquals("Searching", activity.findViewById<TextView>(R.id.noDataTv).text.toString())

        // A word cleared before its search starts searches nothing; the same word typed again is searched again.
        val field = activity.findViewById<EditText>(R.id.searchEdt)
        // Setting and clearing the text in one step gives the search no looper time to start in
        // between.
        field.setText("mountain")
        field.text.clear()
        // Six hundred milliseconds of main-looper time let any pending search run, so an empty
        // list here means the cleared word was not searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.noDataTv).visibility)
        assertEquals(emptyList<String>(), shown())
        field.setText("BEACH")
        runUntil { shown().size == 6 }
    }
}

/** Home's Send, once the sending permissions and radios are on, opens the file picker. */
fun openPicker(): Pair<MainActivity, NavHostFragment> {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION)
    // `setWifiEnabled` is deprecated on newer Android, but it still sets the shadow's state here.
    @Suppress("DEPRECATION")
    (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = true
    shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(true)
    val (activity, host) = launchPastSplash()
    // Taps in the first half second after start are ignored, as a double-tap guard.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    activity.findViewById<View>(R.id.sendLl).performClick()
    return activity to host
}
