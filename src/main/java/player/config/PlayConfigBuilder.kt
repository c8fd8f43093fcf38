package player.config

import app.player.local.VideoInfo2
import media.MediaInfo
import player.PlayerEvents
import player.PlayerLifecycle

/** The presenter's settings for one start of the player, read by PlayConfig. */
class PlayConfigBuilder {
    @JvmField var videoInfo: VideoInfo2? = null
    @JvmField var decoderType = 1008
    @JvmField var lifecycleListener: PlayerLifecycle? = null
    @JvmField var eventListener: PlayerEvents? = null
    @JvmField var urls: Array<String?> = arrayOf()
    @JvmField var title = ""
    @JvmField var startPosition = 0
    @JvmField var fullScreen = false
    @JvmField var showMoreMenu = true
    @JvmField var showShare = true
    @JvmField var showSpeed = true
    @JvmField var captionPath: String? = null
    @JvmField var showSubtitle = true
    @JvmField var showEqualizer = true
    @JvmField var showPlaylist = true
    @JvmField var showLoop = true
    @JvmField var showRotate = true
    @JvmField var showFloatButton = true
    @JvmField var autoStart = true
    @JvmField var from: String? = null
    @JvmField var referer: String? = null
    @JvmField var playerType = 1
    @JvmField var startTime = 0L
    @JvmField var floatMode = false
    @JvmField var muted = false
    @JvmField var speed = 1f
    @JvmField var loopMode = 2
    @JvmField var source: String? = null
    @JvmField var mediaInfo: MediaInfo? = null
    @JvmField var audioMode = false
    @JvmField var directUrl = false
    @JvmField var historyPath: String? = null
    @JvmField var backgroundPlay = false
    @JvmField var hasCaption = false
}
