package app.player.local

import app.player.core.model.PlayerVideoInfo

/** A video being played, with the statistics parameters its reports carry. */
class DownloadTask(@JvmField val id: String, @JvmField val videoInfo: PlayerVideoInfo) {
    @JvmField var source: String? = null
    @JvmField var startTime: Long = 0
    @JvmField var statParams: MutableMap<String, String> = HashMap()
}
