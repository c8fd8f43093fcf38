package player.util

/** Set when the user leaves the player on purpose (back, float, end of list). */
object ExitFlags {
    @JvmField var exiting = false
}
