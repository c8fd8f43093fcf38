package playercore

import app.media.subtitle.SubtitleEntity
import core.subtitle.SubtitleLoader

/** The media a player plays: its path, and where a subtitle read for it goes (the player). */
class MediaSource(@JvmField val path: String?, private val player: MediaPlayerProxy) : SubtitleLoader.Listener {
    override fun onLoaded(entity: SubtitleEntity?) {
        player.subtitle = entity
        player.subtitleListener?.invoke(entity)
    }
}
