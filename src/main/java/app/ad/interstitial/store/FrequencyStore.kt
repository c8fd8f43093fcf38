package app.ad.interstitial.store

import android.content.Context
import android.content.SharedPreferences
import app.ad.ctr.AdCtrController
import app.common.CommonEnv

/**
 * Interstitial show and click counters, in prefs file "ad_interstitial_share" (which also holds
 * CONFIG_FIRST_TIME).
 */
object FrequencyStore {
    private val prefs: SharedPreferences
        get() = CommonEnv.context.getSharedPreferences("ad_interstitial_share", Context.MODE_PRIVATE)

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    /** An interstitial shown: today's show count (read by AdCtrController) goes up by one. */
    fun recordShow() {
        prefs.edit().putInt("total_count", AdCtrController.getTodayShowCount() + 1)
            .putLong("config_cd", System.currentTimeMillis()).apply()
    }

    /** An interstitial clicked: today's click count goes up by one. */
    fun recordClick() {
        prefs.edit().putInt("today_click_count", AdCtrController.getTodayClickCount() + 1)
            .putLong("final_click_time", System.currentTimeMillis()).apply()
    }
}
