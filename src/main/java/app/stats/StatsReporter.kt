/*
 * Sends two analytics events through Analytics.eventTracker. One reports a status save, tagged by
 * media kind and source page, and the other reports a page show for the unsaved status page.
 */
package app.stats

import androidx.collection.ArrayMap
import app.util.Analytics
import com.elvino.transfer.model.MediaFile
import com.elvino.transfer.model.PhotoFile

/**
 * @Description: Stats Reporter
 */
object StatsReporter {
    fun reportSaveStatus(mediaFile: MediaFile, pageFrom: String) {
        val params = HashMap<String, String>()
        // ext0 is "0" for a PhotoFile and "1" for any other MediaFile, such as a video.
        params["ext0"] = if (mediaFile is PhotoFile) "0" else "1"
        Analytics.eventTracker("status_save", pageFrom, params)
    }

    // 统计 状态 未保存 页面
    fun reportUnsavedPage(unsaved: Boolean) {
        val params: ArrayMap<String, String> = ArrayMap<String, String>()
        params["act"] = "WhatsAppstatus_unsaved"
        // c1 runs opposite to the flag: unsaved true sends "0", and false sends "1".
        if (unsaved) {
            params["c1"] = "0"
        } else {
            params["c1"] = "1"
        }
        Analytics.eventTracker("page_show", params)
    }
}
