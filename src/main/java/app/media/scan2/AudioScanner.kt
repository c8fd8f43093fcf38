/*
 * Builds an audio folder scanner from the audio max-depth and ignore-count settings with an empty
 * key list, then creates a MainHandlerHolder, on construction.
 */
package app.media.scan2

import media.model.MediaType
import app.media.scan.MainHandlerHolder
import app.media.scan.MediaFolderScanner
import app.media.util.MediaConfig
import com.dorverel.transfer.feature.mediadata.database.entity.audio.AudioInfo

class AudioScanner : BaseScanner<AudioInfo, Any>() {

    init {
        val maxDepth = MediaConfig.getMaxDepth(MediaType.AUDIO)
        MediaFolderScanner(
            maxDepth,
            MediaConfig.getIgnoreScanDirCount(MediaType.AUDIO),
            emptyList()
        )
        MainHandlerHolder()
    }
}
