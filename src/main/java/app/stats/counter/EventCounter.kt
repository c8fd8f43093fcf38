package app.stats.counter

import android.content.Context
import app.common.CommonEnv

/** Counts how often the user does each thing, kept in prefs ("event_counter") by name. */
object EventCounter {
    @JvmField val instance = this

    fun increase(name: String, delta: Long) {
        val prefs = CommonEnv.getContext().getSharedPreferences("event_counter", Context.MODE_PRIVATE)
        prefs.edit().putLong(name, prefs.getLong(name, 0L) + delta).apply()
    }
}
