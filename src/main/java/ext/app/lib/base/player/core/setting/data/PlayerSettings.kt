package ext.app.lib.base.player.core.setting.data

/** The player's settings page: isActive while it is open over the player, so leaving for it is no switch outside. */
object PlayerSettings {
    @JvmField
    var isActive = false
}
