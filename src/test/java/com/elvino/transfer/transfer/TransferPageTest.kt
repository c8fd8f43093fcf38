/*
 * Runs a same-Wi-Fi receive from end to end under Robolectric, with a second transfer engine
 * acting as the peer on loopback. Received files are saved into a temporary folder. The hub's WLAN
 * tab starts the session, the peer starts and shows up as "user-sender", and tapping it opens the
 * transfer page. The peer then sends two files, and the page's counts, size and done rows are
 * checked. Closing the page and confirming shows the finish summary and sets Home's receive dot.
 * The transfer page must survive navigating away and back after the session ends. Teardown stops
 * the peer and closes the hub.
 */
package com.elvino.transfer.transfer

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.transfer.FileTransferManager
import app.transfer.FileTransferManagerTest
import com.dorverel.share.transfer.R
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.main.viewmodel.ReceiveRedPointViewModel
import com.elvino.transfer.wlan.Hub
import com.elvino.transfer.wlan.Hub.waitFor
import com.elvino.transfer.wlan.HotspotWifiManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.function.BiFunction
import kotlin.random.Random

/**
 * Job: a peer on the same Wi-Fi (another engine over 127.0.0.1) is tapped in the hub's WLAN tab,
 * sends two files; the transfer page lists them with the totals, and leaving it shows the summary
 * (and marks the received records new).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HotspotWifiManager::class])
class TransferPageTest {
    /**
     * The temporary folder holds both the save path and the source files, and it is deleted after
     * each test.
     */
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * Kept in a field so teardown can stop the peer even when an assertion fails midway.
     */
    private var peer: BiFunction<String, Any?, Any?>? = null

    @After
    fun stop() {
        peer?.apply("stop", null)
        Hub.close()
    }

    @Test
    fun receivedFilesListedThenSummed() {
        // Pointing "save_path" at a fresh folder keeps received files out of shared storage and
        // apart between runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("spfile", 0)
            .edit().putString("save_path", folder.newFolder("received").path).commit()
        // The random offset is even, so the pair `port` and `port + 1` falls between 53020 and
        // 53819 and stays clear of the other test's 54020 range.
        val port = 53020 + Random.nextInt(400) * 2
        Hub.loopback(port, port)
        val (activity, host) = Hub.open("TYPE_WLAN")
        waitFor { FileTransferManager.isProtocolStarted }
        val peer = FileTransferManagerTest.engine().also { peer = it }
        // The peer listens on `port + 1` and targets `port`, the reverse of the hub's loopback
        // setup, and a return of 0 is taken as success.
        assertEquals(0, peer.apply("start", listOf(port + 1, port, "sender", true)))

        val devices = activity.window.decorView.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows are read after a forced layout each time, because a RecyclerView has no children
        // until it is measured and laid out.
        waitFor { rows(devices).any { it.findViewById<TextView>(R.id.deviceNameTv).text == "user-sender" } }
        rows(devices).first().performClick()
        waitFor { host.navController.currentDestination?.id == R.id.transferFragment }
        idle()

        // The files are 3000 and 5000 bytes of random data, 8000 bytes in all.
        val files = listOf("notes.txt" to 3000, "song.mp3" to 5000).map { (name, size) ->
            folder.newFile(name).apply { writeBytes(Random.nextBytes(size)) }.path
        }
        assertEquals(0, peer.apply("send", files))
        val page = host.childFragmentManager.fragments.first { it is TransferFragment }.requireView()
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        waitFor { text(R.id.fileLeftText) == "2" }
        assertEquals(app(R.string.text_total), text(R.id.sizeStateText))
        // 8000 bytes divided by 1024 is 7.8125, shown as "7.81" with unit "KB".
        assertEquals("7.81" to "KB", text(R.id.transferSizeText) to text(R.id.sizeUnitText))
        val list = page.findViewById<RecyclerView>(R.id.recyclerview)
        waitFor { rows(list).count { it.findViewById<TextView>(R.id.stateTv)?.text == app(R.string.transfer_state_done) } == 2 }
        // Names are sorted before comparing because the rows' order is not fixed, and header rows
        // without `nameTv` are dropped by `mapNotNull`.
        assertEquals(listOf("notes.txt", "song.mp3"), rows(list).mapNotNull { it.findViewById<TextView>(R.id.nameTv)?.text?.toString() }.sorted())

        page.findViewById<View>(R.id.closeImage).performClick()
        idle()
        val transfer = host.childFragmentManager.fragments.first { it is TransferFragment }
        // Closing asks for confirmation first, and the summary appears only after the positive
        // button.
        val dialog = transfer.childFragmentManager.fragments.first { it is CustomDialog } as CustomDialog
        dialog.requireView().findViewById<View>(R.id.dialogPositiveTv).performClick()
        idle()
        // The summary lives among the transfer page's child fragments, not as a new navigation
        // destination.
        val finish = transfer.childFragmentManager.fragments.first { it is TransferFinishFragment }.requireView()
        fun shown(id: Int) = finish.findViewById<TextView>(id).text.toString()
        assertEquals("2" to app(R.string.text_file_multi), shown(R.id.fileCountTv) to shown(R.id.fileUnitTv))
        assertEquals("7.81", shown(R.id.sizeTv))
        assertTrue(finish.findViewById<View>(R.id.viewNowTv).visibility == View.VISIBLE)
        // Only the first two summary cards are expected to show after this receive, and the third
        // stays gone.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf(R.id.cardView1, R.id.cardView2, R.id.cardView3).map { finish.findViewById<View>(it).visibility })
        // Files received here light Home's receive-record dot.
        assertEquals(true, ViewModelProvider(activity)[ReceiveRedPointViewModel::class.java].redPointLiveData.value)

        // The session ends (its peers go) under the summary; the page, left and shown again, stands.
        waitFor { !FileTransferManager.isProtocolStarted }
        // Navigating to the permission page and popping back stops and then resumes the transfer
        // page while its session is already over.
        host.navController.navigate(TransferFragmentDirections.actionTransferToPermission("TYPE_RECEIVE", "STATE_PERMISSION_ERROR"))
        idle()
        host.navController.popBackStack()
        idle()
        assertTrue(host.childFragmentManager.fragments.first { it is TransferFragment }.isResumed)
    }

    private fun app(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * Measuring at 1000 by 5000 and laying out makes the list create enough rows for every item in
     * these tests.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Runs every task already queued on the main looper, without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

}
