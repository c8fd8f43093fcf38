package app.core.module.feature.host.service

/** The device's identity and install channel as a service; every request carries these. */
interface DeviceInfoProvider {
    fun getDeviceInfo(): String
    fun getEnterCode(): String
    fun getSessionId(): String
    fun getDeviceId(): String
    fun getAppId(): String
    fun getGaid(): String
    fun getChannel(): String
    fun getSubChannel(): String
    fun getAbSlot(): String
    fun getCountry(): String
}
