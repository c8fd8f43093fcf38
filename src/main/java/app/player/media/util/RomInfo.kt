package app.player.media.util

/** The device's system build (MIUI, EMUI, ...) and its version, once they have been probed. */
var romName: String? = null

var romVersion: String? = null
