package player

import player.config.PlayConfigBuilder

/** One start of the player: the media, where and how it plays, and who hears of it. */
class PlayConfig(builder: PlayConfigBuilder) {
    @JvmField var videoInfo = builder.videoInfo
    @JvmField var historyPath = builder.historyPath
    @JvmField var floatMode = builder.floatMode
    @JvmField val urls = builder.urls
    @JvmField val title = builder.title
    @JvmField val startPosition = builder.startPosition
    @JvmField val decoderType = builder.decoderType
    @JvmField val autoStart = builder.autoStart
    @JvmField val muted = builder.muted
    @JvmField val speed = builder.speed
    @JvmField val loopMode = builder.loopMode
    @JvmField val audioMode = builder.audioMode
    @JvmField val from = builder.from
    @JvmField val lifecycleListener = builder.lifecycleListener
    @JvmField val eventListener = builder.eventListener
}
