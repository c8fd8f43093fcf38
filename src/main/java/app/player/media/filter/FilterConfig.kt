package app.player.media.filter

/** The URL filters that apply to parsed values. */
class FilterConfig {
    @JvmField var filters: List<UrlFilter> = emptyList()
}
