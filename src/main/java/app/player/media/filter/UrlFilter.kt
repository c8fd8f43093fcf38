package app.player.media.filter

/** Rewrites a value that starts with its prefix; applied to the rest of the value. */
interface UrlFilter {
    fun getPrefix(): String
    fun apply(value: String): String
}
