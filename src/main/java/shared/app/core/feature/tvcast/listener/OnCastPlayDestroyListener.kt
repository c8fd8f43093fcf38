package shared.app.core.feature.tvcast.listener

/** Hears that the device ended the cast session. */
interface OnCastPlayDestroyListener {
    fun onPlayDestroy()
}
