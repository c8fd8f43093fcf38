package app.kit.analytics

import app.analytics.AnalyticsEvent

/** Reports one measured value of the user's behaviour, such as how long a video played. */
class BehaviorReporter private constructor() {

    fun report(name: String, value: Long) {
        AnalyticsEvent(name).put("value", value).send()
    }

    companion object {
        @JvmField
        val instance = BehaviorReporter()
    }
}
