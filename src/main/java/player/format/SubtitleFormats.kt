package player.format

object SubtitleFormats {
    /** The subtitle file types the player reads. */
    @JvmField val extensions = listOf("srt", "vtt")
}
