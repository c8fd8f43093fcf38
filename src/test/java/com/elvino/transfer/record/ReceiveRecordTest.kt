/*
 * Tests Recent's received-record pages against rows written straight into the transfer database.
 * received() makes a file under the app's save path, may delete it again, and inserts a
 * TransferObject carrying this device's ids. The first test checks that only records whose file
 * exists are listed, then drives edit, select all, clear and delete through the page's
 * ReceiveRecordAllFragment. The second test starts with no records and follows the empty page's
 * help link to the invite page.
 */
package com.elvino.transfer.record

import android.os.Looper
import android.view.View
import app.db.TransferDaoHolder
import app.util.AppHelper
import com.dorverel.share.transfer.R
import com.elvino.transfer.main.launchPastSplash
import com.elvino.transfer.protocol.TransferObject
import com.elvino.transfer.recent.BrowseMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread

/** Recent's Received tile opens the records of the files this device received, with select all, clear and delete. */
@RunWith(RobolectricTestRunner::class)
class ReceiveRecordTest {

    private fun received(name: String, keepFile: Boolean) {
        // Writes 1024 zero bytes, the same size the record claims.
        val file = File(AppHelper.getSavePath(), name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1024)) }
        if (!keepFile) file.delete()
        val obj = TransferObject("peer", "peerDid", AppHelper.getIspProvider(), AppHelper.getDid(), "/sdcard/$name",
            file.path, name, 0, 1024, timestamp = System.currentTimeMillis(), objectJson = null)
        // The insert runs on its own thread and join waits for it, so the row exists before the
        // page is opened.
        thread { TransferDaoHolder.transferObjectDao.insert(obj) }.join()
    }

    @Test
    fun receivedFilesShowAndCanBeSelectedClearedAndDeleted() {
        val (activity, host) = launchPastSplash()
        received("photo.jpg", true)
        received("song.mp3", true)
        // gone.pdf has a record but no file, and the assertions below expect the page to leave it
        // out.
        received("gone.pdf", false)
        activity.findViewById<View>(R.id.recentTabTv).performClick()
        BrowseMedia.idleUntil { activity.findViewById<View>(R.id.receivedCl)?.isShown == true }
        activity.findViewById<View>(R.id.receivedCl).performClick()
        BrowseMedia.idleUntil { BrowseMedia.texts(activity).contains("song.mp3") }
        assertEquals(R.id.receiveRecordFragment, host.navController.currentDestination?.id)
        assertTrue(BrowseMedia.texts(activity).containsAll(listOf("photo.jpg", "song.mp3")))
        assertFalse(BrowseMedia.texts(activity).contains("gone.pdf"))

        val page = host.childFragmentManager.primaryNavigationFragment as ReceiveRecordFragment
        val all = page.childFragmentManager.findFragmentById(R.id.recordContainerFl) as ReceiveRecordAllFragment
        activity.findViewById<View>(R.id.barEditIv).performClick()
        activity.findViewById<View>(R.id.selectAllIv).performClick()
        // Two, not three: select all covers only the listed records, since gone.pdf is not listed.
        BrowseMedia.idleUntil { all.selectedData.size == 2 }
        assertEquals(setOf("photo.jpg", "song.mp3"), all.selectedData.map { it.file.name }.toSet())
        activity.findViewById<View>(R.id.barClearIv).performClick()
        // Clear empties the selection without deleting anything, so the same two records can be
        // selected again below.
        BrowseMedia.idleUntil { all.selectedData.isEmpty() }
        assertTrue(all.selectedData.isEmpty())

        // delete both shown records: only the one whose file is gone is left, so the page is empty
        activity.findViewById<View>(R.id.barEditIv).performClick()
        activity.findViewById<View>(R.id.selectAllIv).performClick()
        BrowseMedia.idleUntil { all.selectedData.size == 2 }
        activity.findViewById<View>(R.id.deleteTv).performClick()
        // With both listed records deleted, the empty layout appears, because the gone.pdf record
        // is never listed.
        BrowseMedia.idleUntil { activity.findViewById<View>(R.id.emptyCl).isShown }
        assertTrue(activity.findViewById<View>(R.id.emptyCl).isShown)
        // After the delete, the view model's updating flag must be back to false and the edit
        // button gone, as nothing is left to edit.
        assertFalse(page.receiveRecordViewModel.isUpdatDbing().value!!)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.barEditIv).visibility)
    }

    @Test
    fun withNothingReceivedThePageOffersHelpAndInvite() {
        val (activity, host) = launchPastSplash()
        // Home's taps ignore a tap in the first 500 ms after start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // No records were written here, so the page opens on its empty layout.
        activity.findViewById<View>(R.id.receiveRecordEnterIv).performClick()
        BrowseMedia.idleUntil { activity.findViewById<View>(R.id.emptyCl)?.isShown == true }
        assertTrue(activity.findViewById<View>(R.id.receiveNowTv).isShown)
        // Help opens the share help page, whose invite button then leads to the install invite
        // page.
        activity.findViewById<View>(R.id.helpIv).performClick()
        BrowseMedia.idleUntil { activity.findViewById<View>(R.id.inviteTv)?.isShown == true }
        assertEquals(R.id.shareHelpFragment, host.navController.currentDestination?.id)
        activity.findViewById<View>(R.id.inviteTv).performClick()
        BrowseMedia.idleUntil { host.navController.currentDestination?.id == R.id.inviteInstallFragment }
        assertEquals(R.id.inviteInstallFragment, host.navController.currentDestination?.id)
    }
}
