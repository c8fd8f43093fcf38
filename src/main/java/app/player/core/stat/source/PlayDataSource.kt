package app.player.core.stat.source

import app.common.media.AudioSegmentInfo

/** What is being played: its urls, and the encrypted-media info once loaded. */
class PlayDataSource(@JvmField val urls: Array<String>) {
    @JvmField var mediaInfo: AudioSegmentInfo? = null
    @JvmField var mediaInfoLoaded = false
}
