package util.file

import app.player.local.VideoInfo2
import com.elvino.transfer.model.VideoFile

object FileUtil {

    /** The local video as the player's play queue takes it. */
    @JvmStatic
    fun toVideoInfo(file: VideoFile): VideoInfo2 = VideoInfo2().apply {
        path = file.path
        title = file.name
        duration = file.duration
        size = file.size
        width = file.width
        height = file.height
    }
}
