/*
 * Builds analytics parameter maps, either from the selected-file view model or from caller values,
 * and logs each one through Analytics.logEvent under the given page name. The object holds no
 * state, and instance returns the object itself.
 */
package app.navigation

import androidx.collection.ArrayMap
import app.util.Analytics
import com.elvino.transfer.main.viewmodel.SenderFileSelectedViewModel

object FileEventTracker {

    val instance: FileEventTracker
        get() = this

    /**
     * total_num comes from getFileCount, and type codes 0 to 4 fill pic_num, video_num, c4, c1 and
     * ext0 in that order. For example, if getNumByType(1) returns 2, video_num is "2".
     */
    fun reportSelectFileSend(senderFileSelectedViewModel: SenderFileSelectedViewModel, pageName:String) {
        val params = ArrayMap<String, String>()
        params["total_num"] = senderFileSelectedViewModel.getFileCount().toString()
        params["pic_num"] = senderFileSelectedViewModel.getNumByType(0)
            .toString()
        params["video_num"] = senderFileSelectedViewModel.getNumByType(1)
            .toString()
        params["c4"] = senderFileSelectedViewModel.getNumByType(2)
            .toString()
        params["c1"] = senderFileSelectedViewModel.getNumByType(3)
            .toString()
        params["ext0"] = senderFileSelectedViewModel.getNumByType(4)
            .toString()
        Analytics.logEvent("select_file_send", pageName, params)
    }

    /**
     * Sends the same parameters as reportSelectFileSend, logged under select_file_delete instead.
     */
    fun reportSelectFileDelete(senderFileSelectedViewModel: SenderFileSelectedViewModel, pageName:String) {
        val params = ArrayMap<String, String>()
        params["total_num"] = senderFileSelectedViewModel.getFileCount().toString()
        params["pic_num"] = senderFileSelectedViewModel.getNumByType(0)
            .toString()
        params["video_num"] = senderFileSelectedViewModel.getNumByType(1)
            .toString()
        params["c4"] = senderFileSelectedViewModel.getNumByType(2)
            .toString()
        params["c1"] = senderFileSelectedViewModel.getNumByType(3)
            .toString()
        params["ext0"] = senderFileSelectedViewModel.getNumByType(4)
            .toString()
        Analytics.logEvent("select_file_delete", pageName, params)
    }

    /**
     * c1 is always set, while ext0 and ext1 are set only when fileType or tabName contains
     * non-whitespace text. Entries from map are added last, so a key they share replaces c1, ext0
     * or ext1.
     */
    fun reportFileOpen(sourceType: String, pageName: String, fileType: String, tabName:String, map: Map<String, String> = mutableMapOf<String, String>()) {
        val eventParams = ArrayMap<String, String>()
        eventParams["c1"] = sourceType
        if (fileType.isNotBlank()) eventParams["ext0"] = fileType
        if (tabName.isNotBlank()) eventParams["ext1"] = tabName
        if (map.isNotEmpty()) eventParams.putAll(map)
        Analytics.logEvent("file_open", pageName, eventParams)
    }
}
