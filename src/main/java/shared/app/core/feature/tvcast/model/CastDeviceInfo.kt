package shared.app.core.feature.tvcast.model

/** A cast device (a TV) on the network: its id, its name, and the address it answers on. */
data class CastDeviceInfo(val id: String, val name: String, val address: String)
