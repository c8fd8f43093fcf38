package app.service

import app.analytics.AnalyticsEvent

/**
 * The app's service registry: the Application registers an implementation per interface at start,
 * and any part looks it up by that interface.
 */
object ServiceLocator {

    private val services = HashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> register(type: Class<T>, service: T) {
        synchronized(services) { services[type] = service }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getService(type: Class<T>): T? = synchronized(services) { services[type] as T? }

    @JvmStatic
    fun <T> get(type: Class<T>): T? = getService(type)

    @JvmStatic
    fun newEvent(name: String): AnalyticsEvent = AnalyticsEvent(name)

    @JvmStatic
    fun getServiceConfig(name: String): AnalyticsEvent = app.util.AppHelper.getServiceConfig(name)
}
