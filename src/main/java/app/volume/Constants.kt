package app.volume

import player.format.SubtitleFormats

object Constants {
    /** The subtitle file types the player opens and downloads. */
    @JvmField
    val SUBTILE_FILE_TYPE = SubtitleFormats.extensions.toTypedArray()
}
