package app.util

import app.analytics.AnalyticsEvent

/**
 * The app's one event tracker. Every form the callers use builds an AnalyticsEvent: the name, the
 * page (under "page") when given, a single key and value, or a map of parameters, and sends it.
 */
object Analytics {

    /** Callers reach the same tracker as `Analytics.tracker`, `Analytics.instance` and `Analytics.EventTracker`. */
    @JvmStatic
    val tracker: Analytics
        get() = this

    @JvmStatic
    val instance: Analytics
        get() = this

    @JvmStatic
    val EventTracker: Analytics
        get() = this

    private fun send(name: String, page: String?, params: Map<String, *>?) {
        val event = AnalyticsEvent(name)
        if (!page.isNullOrEmpty()) event.put("page", page)
        params?.forEach { (k, v) -> event.put(k, v) }
        event.send()
    }

    @JvmStatic
    fun logEvent(name: String, params: Map<String, *>?) = send(name, null, params)

    @JvmStatic
    fun logEvent(name: String, page: String?, params: Map<String, *>?) = send(name, page, params)

    @JvmStatic
    fun logEvent(name: String, key: String, value: String) = send(name, null, mapOf(key to value))

    @JvmStatic
    fun logEventWithParams(name: String, params: Map<String, *>?) = send(name, null, params)

    @JvmStatic
    fun onEvent(name: String, params: Map<String, *>?) = send(name, null, params)

    @JvmStatic
    fun onH5Event(name: String, page: String?, params: Map<String, *>?) = send(name, page, params)

    @JvmStatic
    fun track(name: String, params: Map<String, *>?) = send(name, null, params)

    @JvmStatic
    fun track(name: String, page: String?, params: Map<String, *>?) = send(name, page, params)

    @JvmStatic
    fun track(name: String, page: String) = send(name, page, null)

    @JvmStatic
    fun trackEvent(name: String, params: Map<String, *>?) = send(name, null, params)

    @JvmStatic
    fun trackEvent(name: String, page: String?, params: Map<String, *>?) = send(name, page, params)

    @JvmStatic
    fun trackEvent(name: String, key: String, value: String) = send(name, null, mapOf(key to value))

    @JvmStatic
    fun trackEvent(name: String, page: String) = send(name, page, null)

    @JvmStatic
    fun track(name: String) = send(name, null, null)

    @JvmStatic
    fun trackOnPage(name: String, page: String?, params: Map<String, *>?) = send(name, page, params)

    /** An event to fill in and send: `get(name).put(key, value).report()`. */
    @JvmStatic
    fun get(name: String): AnalyticsEvent = AnalyticsEvent(name)

    /** A file selected by a long press, which turns on edit mode. */
    @JvmStatic
    fun doLongPressSelectFile() = send("act_click", null, mapOf("act" to "long_click_file_edit"))

    @JvmStatic
    fun trackEventSimple(name: String) = send(name, null, null)

    @JvmStatic
    fun trackEventNow(name: String, params: Map<String, *>?) = send(name, null, params)

    @JvmStatic
    fun trackEventLater(name: String, params: Map<String, *>?) = send(name, null, params)

    @JvmStatic
    fun trackWithPage(name: String, page: String?, params: Map<String, *>?) = send(name, page, params)

    @JvmStatic
    fun trackEventWithPage(name: String, page: String?, params: Map<String, *>?) = send(name, page, params)

    @JvmStatic
    fun trackAction(name: String, params: Map<String, *>?) = send(name, null, params)

    /** A page view: event "page_show" with the page and the action shown on it. */
    @JvmStatic
    fun trackPage(page: String, act: String) = send("page_show", page, mapOf("act" to act))

    /** A page view with its own parameters. */
    @JvmStatic
    fun trackPage(page: String, params: Map<String, *>?) = send("page_show", page, params)

    @JvmStatic
    fun logPageEvent(name: String, page: String?, params: Map<String, *>?) = send(name, page, params)

    @JvmStatic
    fun logClickEvent(name: String, params: Map<String, *>?) = send(name, null, params)

    @JvmStatic
    fun logSenderEvent(name: String, params: Map<String, *>?) = send(name, null, params)

    @JvmStatic
    fun logReceiveEvent(name: String, params: Map<String, *>?) = send(name, null, params)

    @JvmStatic
    fun reportEvent(name: String, params: Map<String, *>?) = send(name, null, params)

    @JvmStatic
    fun report(name: String, params: Map<String, *>?) = send(name, null, params)

    @JvmStatic
    fun reportPage(name: String, page: String?, params: Map<String, *>?) = send(name, page, params)

    /** A transfer page view: event "page_view" with the page and its parameters. */
    @JvmStatic
    fun reportPage(page: String, params: Map<String, *>?) = send("page_view", page, params)

    @JvmStatic
    fun eventTracker(name: String, params: Map<String, *>?) = send(name, null, params)

    @JvmStatic
    fun eventTracker(name: String, page: String?, params: Map<String, *>?) = send(name, page, params)
}
