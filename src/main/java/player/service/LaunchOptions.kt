package player.service

import app.player.local.VideoInfo2
import java.io.Serializable

/**
 * What a page hands the player when it opens it: the list to play, where to start and which
 * controls to show. startMode: 0 a new full-screen player, 1 float playback, 2 move into the float
 * window, 3 return from it.
 */
abstract class LaunchOptions : Serializable {

    class Builder {
        @JvmField var playList: List<VideoInfo2>? = null
        @JvmField var startIndex = 0
        @JvmField var startMode = 0
        @JvmField var enableList = true
        @JvmField var enableRotate = true
        @JvmField var autoPlay = true
        @JvmField var fromLocal = true
        @JvmField var from = ""
    }

    class Params(builder: Builder) : LaunchOptions() {
        /** Handed to the play queue once, by the player view. */
        @JvmField var switchList: List<VideoInfo2>? = builder.playList
        @JvmField var position = builder.startIndex
        @JvmField var startMode = builder.startMode
        @JvmField var from = builder.from
        @JvmField var folder = ""
        @JvmField var sessionId = ""
        @JvmField var isBackgroundPlay = false
        @JvmField var fullScreen = false
        @JvmField var muted = false
        @JvmField var loopAll = false
        @JvmField var repeatable = true
        @JvmField var resumable = true
        @JvmField var showGuide = true
        @JvmField var showPlaylist = builder.enableList
        @JvmField var showRotate = builder.enableRotate
        @JvmField var showMoreMenu = true
        @JvmField var showShare = true
        @JvmField var showSpeed = true
        @JvmField var showSubtitle = true
        @JvmField var showEqualizer = true
        @JvmField var showLoop = true
        @JvmField var showFloatButton = true
    }
}
