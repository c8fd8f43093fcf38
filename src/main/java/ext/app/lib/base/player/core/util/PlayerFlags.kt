package ext.app.lib.base.player.core.util

/** isActive while the player itself has sent the user to another screen, so that stop is no switch outside. */
object PlayerFlags {
    @JvmField
    var isActive = false
}
