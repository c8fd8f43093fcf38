package shared.app.core.feature.tvcast.model

/** Where the device's playback is (ms). */
data class CastStatusModel(val position: Long, val duration: Long)
