package app.core.api

/** What AnalyticsEventFactory hands out: an event that collects parameters and is then sent. */
interface AnalyticsEventBase {
    fun put(key: String, value: Any?): AnalyticsEventBase
    fun send()
    fun send(priority: Int)
}
