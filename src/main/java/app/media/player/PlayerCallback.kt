package app.media.player

/** The player side that a controller reports to (see app.player.control.PlaybackCallback). */
interface PlayerCallback
