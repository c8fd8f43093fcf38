/*
 * Sets the shared reporting state, fires four events through the reporters, then reads back the
 * lines logged under the Analytics tag and checks each event's name and key=value fields.
 */
package app.report

import app.stats.StatsReporter
import app.transfer.udp.AppConstants
import com.elvino.transfer.model.PhotoFile
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Event reporting: transfer actions and WhatsApp-status stats reach the app's event tracker. */
@RunWith(RobolectricTestRunner::class)
class ReportingTest {

    /**
     * Robolectric keeps every log line; only the message text of lines tagged Analytics is
     * compared.
     */
    private fun logged() = ShadowLog.getLogsForTag("Analytics").map { it.msg }

    @Test
    fun eventsReachTheTracker() {
        AppConstants.orderId = "order-1"
        AppConstants.sourcePath = true
        // A start 1.5 s in the past, so the ext1 value checked below must be at least 1500 and at
        // most 60 000.
        ActionReporter.startTimeMillis = System.currentTimeMillis() - 1500
        ActionReporter.sendTaskReceive("task-9")
        reportTransferOpen(2)
        StatsReporter.reportSaveStatus(PhotoFile("/sdcard/WhatsApp/Media/.Statuses/a.jpg"), "category_other02")
        StatsReporter.reportUnsavedPage(true)

        val events = logged()
        // The whole list is the failure message, so a miss shows what was actually logged.
        assertTrue(events.toString(), events.any {
            it.startsWith("action_task_receive ") && it.contains("c1=task-9") && it.contains("orderid=order-1") &&
                it.contains("source_path=true") && Regex("ext1=(\\d+)").find(it)!!.groupValues[1].toLong() in 1500..60_000
        })
        assertTrue(events.any { it.startsWith("act_click ") && it.contains("act=transfer_open") && it.contains("c1=2") })
        assertTrue(events.any { it.startsWith("status_save ") && it.contains("page=category_other02") && it.contains("ext0=0") })
        assertTrue(events.any { it.startsWith("page_show ") && it.contains("act=WhatsAppstatus_unsaved") && it.contains("c1=0") })
    }
}
