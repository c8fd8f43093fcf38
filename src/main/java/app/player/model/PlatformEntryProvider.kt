package app.player.model

/** Supplies the share targets beyond the default one. */
fun interface PlatformEntryProvider {
    fun get(): List<PlatformEntry>?
}
