package app.player.model

/** A place the app can share to. */
open class PlatformEntry
