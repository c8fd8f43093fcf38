package app.subtitle.model

/**
 * One subtitle file found by the online search: its name, where it comes from (desc), its size in
 * bytes as text, the length of the video it was made for (0 when unknown), its format ("srt", ...)
 * and the URL it downloads from.
 */
data class SubtitleItem(
    val name: String,
    val desc: String,
    val sizeText: String,
    val timeMs: Long,
    val format: String,
    val url: String
)
