package app.player.local

/**
 * Player-wide switches the guides and the subtitle translation read: the current play session's
 * id for the guides' events, whether translation is offered and whether a cached translation is
 * reused. This build offers translation and reuses its cache.
 */
object GuideUtils {
    @JvmField
    var sessionId: String = ""

    @JvmStatic
    fun isEnabled() = true

    @JvmStatic
    fun isTranslateEnabled() = true
}
