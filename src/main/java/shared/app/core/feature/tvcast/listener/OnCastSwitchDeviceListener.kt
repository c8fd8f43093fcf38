package shared.app.core.feature.tvcast.listener

/** Hears that casting moved to another device. */
interface OnCastSwitchDeviceListener {
    fun onSwitchDevice()
}
