package app.ad.core.model

/** A filled ad: its format, unit, the demand source that filled it and the network's own ad. */
class AdItem(
    val type: String?,
    val unitId: String?,
    val dsp: String = "",
    val response: Any? = null
)
