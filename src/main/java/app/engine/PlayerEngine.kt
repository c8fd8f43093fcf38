package app.engine

/** The playback engine behind a player. */
interface PlayerEngine {
    fun isSpeedSupported(): Boolean
}
