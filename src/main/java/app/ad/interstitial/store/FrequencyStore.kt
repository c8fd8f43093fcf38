package app.ad.interstitial.store

import android.content.Context
import android.content.SharedPreferences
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
}
