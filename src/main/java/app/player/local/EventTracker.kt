package app.player.local

import app.config.RemoteConfig

/** Switches of the player's first-use tips, from the remote config (section player_ui). */
object EventTracker {
    /** The dot on the subtitle button, until it is first clicked; on unless the config turns it off. */
    @JvmStatic
    fun isSubtitleTipEnabled(): Boolean =
        RemoteConfig.getFunction("player_ui", "subtitle").getBoolean("show_tip", true)
}
