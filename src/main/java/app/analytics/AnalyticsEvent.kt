package app.analytics

import android.util.Log
import app.core.api.AnalyticsEventBase

/**
 * The app's one event type. There is no analytics server: sending writes the event to the local
 * log, the point where it would leave the app.
 */
open class AnalyticsEvent(val name: String) : AnalyticsEventBase {

    val params = LinkedHashMap<String, String>()

    /** The play session the event belongs to (the player's guide events carry it). */
    var sessionId: String? = null

    override fun put(key: String, value: Any?): AnalyticsEvent {
        if (value != null) params[key] = value.toString()
        return this
    }

    fun addParam(key: String, value: Any?) = put(key, value)

    fun addParams(key: String, value: Any?) = put(key, value)

    fun apply() = send()

    fun addEvent(key: String, value: Any?) = put(key, value)

    fun putParam(key: String, value: Any?) = put(key, value)

    fun putParams(key: String, value: Any?) = put(key, value)

    fun post() = send()

    override fun send() = send(0)

    fun report() = send()

    fun track() = send()

    override fun send(priority: Int) {
        Log.i(TAG, "$name $params")
    }

    companion object {
        const val TAG = "Analytics"
    }
}
