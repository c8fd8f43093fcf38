package app.player.media.util

/** The advertising id and whether the user limited ad tracking. */
class AdvertisingInfo(val id: String?, val isLimitAdTrackingEnabled: Boolean)
