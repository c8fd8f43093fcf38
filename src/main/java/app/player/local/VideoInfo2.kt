package app.player.local

import java.io.Serializable

/** A video in the player's play queue. */
open class VideoInfo2 : Serializable {
    @JvmField var id: String? = null
    @JvmField var path: String? = null
    @JvmField var title: String? = null
}
