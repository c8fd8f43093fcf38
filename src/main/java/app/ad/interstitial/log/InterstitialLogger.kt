/*
 * Builds an analytics event from the service config for the given code, adds whichever optional
 * fields are non-null, and sends it. logPrepare wraps logEvent for prepare events and adds an
 * elapsed duration when a start time is given.
 */
package app.ad.interstitial.log

import app.analytics.AnalyticsEvent
import app.util.AppHelper

object InterstitialLogger {
    fun logEvent(code: String, result: String, from: String, status: String? = null, type: String? = null, time: String? = null) {
        val event = AppHelper.getServiceConfig(code) as AnalyticsEvent
        event.put("result", result)
        event.put("from", from)
        status?.let {
            event.put("status", it)
        }
        type?.let {
            event.put("type", it)
        }
        time?.let {
            event.put("duration", it)
        }
        if ("ad_interstitial_prepare" == code) {
            // Prepare events are sent with the argument 5, and all other events use the
            // no-argument send.
            event.send(5)
        } else {
            event.send()
        }
    }

    fun logPrepare(result: String, from: String, status: String? = null, startTime: Long = 0) {
        // A start time of 0 means no load was timed, so no duration field is added.
        if (startTime > 0) {
            val time = System.currentTimeMillis() - startTime
            // Integer division rounds down to whole 100 ms, so 1234 ms becomes 1200.
            val duration = time / 100 * 100
            logEvent("ad_interstitial_prepare", result, from, status, null, duration.toString())
        } else {
            logEvent("ad_interstitial_prepare", result, from, status, null, null)
        }
    }
}
