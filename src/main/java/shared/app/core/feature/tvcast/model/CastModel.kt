package shared.app.core.feature.tvcast.model

/** What is being cast: its title and the address the device plays it from. */
data class CastModel(val title: String?, val url: String?)
