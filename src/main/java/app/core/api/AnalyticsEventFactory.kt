package app.core.api

/** Service that creates the event for a name (AppHelper.getServiceConfig). */
fun interface AnalyticsEventFactory {
    fun create(name: String): AnalyticsEventBase
}
