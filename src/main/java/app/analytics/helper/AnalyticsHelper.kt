package app.analytics.helper

import app.analytics.AnalyticsEvent

/** Sends an event with its parameters given as key, value, key, value... */
object AnalyticsHelper {
    @JvmStatic
    fun addParams(event: AnalyticsEvent, vararg keysAndValues: String) {
        for (i in 0 until keysAndValues.size - 1 step 2) event.put(keysAndValues[i], keysAndValues[i + 1])
        event.send()
    }
}
