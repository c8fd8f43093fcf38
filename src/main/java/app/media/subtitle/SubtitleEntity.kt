package app.media.subtitle

/**
 * A subtitle read from a file: its cues by language (one track per language, the file's own under
 * its lang), and which tracks are shown.
 */
class SubtitleEntity : SubtitleEntityBase() {
    @JvmField var path: String? = null
    @JvmField var lang: String? = null
    @JvmField var translations: HashMap<String, List<SubtitleBodyEntity>>? = null
    @JvmField var tracks: MutableList<Track> = mutableListOf()

    /** The cues of every language. */
    val langMap: HashMap<String, List<SubtitleBodyEntity>> get() = translations ?: HashMap()

    class Track(@JvmField val id: String) {
        @JvmField var enabled = true
    }
}
