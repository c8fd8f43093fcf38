package player.floating

/** Set for a moment while the player returns from the float window: the window's taps wait. */
object FloatGuard {
    @JvmField var active = false

    @JvmField val exitTask = Runnable { active = false }
}
