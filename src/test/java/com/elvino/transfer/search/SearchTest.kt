package com.elvino.transfer.search

import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.launchPastSplash
import com.elvino.transfer.whatsapp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        listOf("Beach.jpg", "beach-walk.mp4", "mountain.jpg", "beach notes.txt").forEach { File(dir, it).writeText(it) }
        File(root, ".cache").apply { mkdirs() }.resolve("beach-thumb.jpg").writeText("thumb")
        val (activity, host) = launchPastSplash()

        activity.findViewById<View>(R.id.sendLl).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.barSearchIv).performClick()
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
        waitUntil { shown().size == 6 }
        assertEquals(listOf("Images", "Beach.jpg", "Videos", "beach-walk.mp4", "Documents", "beach notes.txt"), shown())
    }
}
