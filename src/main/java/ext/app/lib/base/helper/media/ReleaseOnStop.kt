package ext.app.lib.base.helper.media

import app.config.RemoteConfig

/**
 * Whether a stop of the player page in video mode releases the player (remote config
 * "player/release_on_stop", off unless the config turns it on).
 */
fun shouldReleaseOnStop(): Boolean = RemoteConfig.getFunction("player", "release_on_stop").getBoolean("enable", false)
