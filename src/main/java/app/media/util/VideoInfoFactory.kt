/*
 * Builds a new video record from a file, with a random id, size, modification time, parent folder,
 * and storage and hidden flags.
 */
package app.media.util

import app.storage.StorageHelper
import com.dorverel.transfer.feature.mediadata.database.entity.VideoInfo
import app.common.CommonEnv
import java.io.File

internal object VideoInfoFactory {

    fun createVideoInfo(file: File, isHidden: Boolean): VideoInfo {
        val path = file.path
        var title = path
        // The title is the text after the last slash, so /sdcard/a.mp4 gives a.mp4.
        if (path.isNotEmpty() && path.contains("/")) {
            title = path.substring(path.lastIndexOf("/") + 1)
        }
        val videoInfo = VideoInfo(MediaConfig.randomUuid())
        videoInfo.path = path
        videoInfo.size = file.length()
        videoInfo.title = title
        videoInfo.dateModify = file.lastModified()
        videoInfo.isLoadDetail = (false)
        // Throws when the file has no parent, such as a bare relative name.
        videoInfo.parentFolder = file.getParentFile()!!.absolutePath

        val externalSD =
            StorageHelper.getInstance().getExternalSD(file, CommonEnv.getContext())
        videoInfo.isExternalSD = externalSD

        videoInfo.isHidden = if (isHidden) 1 else 0
        return videoInfo
    }
}
