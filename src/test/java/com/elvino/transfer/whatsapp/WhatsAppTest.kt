/*
 * Two tests walk Home's WhatsApp rows over files written to Robolectric's external storage. The
 * status saver must list the media statuses newest first, save one through its tile's corner
 * button and then show it on the saved tab. The WhatsApp files row must list a document on its ALL
 * tab. runUntil, which StatusViewerTest also uses, polls a condition while giving the main looper
 * clock time and background threads real time.
 */
package com.elvino.transfer.whatsapp

import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.util.AppHelper
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.launchPastSplash
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.BaseFile
import com.elvino.transfer.whatsapp.adapter.CategoryWhatsAppAdapter
import com.elvino.transfer.whatsapp.adapter.WhatsAppDynamicAdapter
import com.elvino.transfer.whatsapp.ui.CategoryOther02Fragment
import com.elvino.transfer.whatsapp.ui.CategoryWhatsAppFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** WhatsApp from Home: the status saver (one saved moves to the saved tab) and WhatsApp's files. */
@RunWith(RobolectricTestRunner::class)
class WhatsAppTest {

    @Test
    fun savedStatusLeavesTheToSaveTabForTheSavedTab() {
        val statuses = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").apply { mkdirs() }
        // new.mp4's time is 100 000 ms later than old.jpg's, which gives the newest-first order,
        // new.mp4 then old.jpg, that the list is expected to show.
        File(statuses, "old.jpg").apply { writeText("jpg"); setLastModified(1_700_000_000_000L) }
        File(statuses, "new.mp4").apply { writeText("mp4"); setLastModified(1_700_000_100_000L) }
        // The text file is in none of the expected lists, so the saver must leave it out.
        File(statuses, "note.txt").writeText("not a status")
        AppHelper.savePath = null
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val (activity, _) = launchPastSplash()

        // The row ignores taps in the first half second after start, as a double-tap guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.whatsappTrendSaveHri).performClick()
        fun list() = activity.findViewById<RecyclerView>(R.id.dynamicRv)
        // Only MediaFile entries are compared, so any other kind of entry in dataList is ignored;
        // the result is null until the list and its adapter exist, which runUntil treats as not
        // yet.
        fun shown() = (list()?.adapter as WhatsAppDynamicAdapter?)?.dataList?.filterIsInstance<MediaFile>()?.map { it.name }
        runUntil { shown() == listOf("new.mp4", "old.jpg") }

        // The tile's corner button saves that status.
        runUntil { list().findViewHolderForAdapterPosition(1) != null }
        // Position 1 is the second tile, old.jpg in the order checked above, and it is the file
        // whose copy is then looked for.
        list().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.selectAreaTv).performClick()
        // Once saved, a status leaves the to-save list, so only new.mp4 remains.
        runUntil { shown() == listOf("new.mp4") }
        assertTrue(File(AppHelper.getSavePath(), "WhatsApp/Status Saver/old.jpg").isFile)

        activity.findViewById<View>(R.id.savedTv).performClick()
        runUntil { shown() == listOf("old.jpg") }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noFileIc).visibility)
    }

    @Test
    fun whatsAppFilesRowListsItsDocuments() {
        val documents = File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Documents").apply { mkdirs() }
        File(documents, "report.pdf").writeText("pdf")
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val (activity, host) = launchPastSplash()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.whatsappFileHri).performClick()
        fun shown(): List<String>? {
            // Each step from the host's primary fragment down to the ALL tab's list returns null
            // while it is missing, so runUntil keeps polling until the page is built.
            val page = (host.childFragmentManager.primaryNavigationFragment as? CategoryOther02Fragment)
                ?.childFragmentManager?.fragments?.filterIsInstance<CategoryWhatsAppFragment>()
                ?.firstOrNull { it.tabName == CategoryOther02Fragment.ALL } ?: return null
            val list = page.view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return null
            return (list.adapter as CategoryWhatsAppAdapter).adapterModelList.filterIsInstance<BaseFile>().map { File(it.filePath).name }
        }
        runUntil { shown() == listOf("report.pdf") }
    }
}

/** Runs the main looper (and its delayed tasks) until the condition holds, while background loads finish. */
fun runUntil(condition: () -> Boolean) {
    // At most 100 rounds: 100 ms of looper clock each, 10 s in all, plus 20 ms of real sleep so
    // background loads can progress.
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The condition is checked only after an idle, so even one that already holds costs one
        // round.
        if (condition()) return
        Thread.sleep(20)
    }
    fail("condition not reached")
}
