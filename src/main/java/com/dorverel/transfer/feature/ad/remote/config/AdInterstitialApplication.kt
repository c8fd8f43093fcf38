/*
 * On each process start, writes the current wall-clock time under CONFIG_FIRST_TIME in the
 * ad_interstitial_share preferences, but only while FrequencyStore returns 0 for that key.
 */
package com.dorverel.transfer.feature.ad.remote.config

import android.app.Application
import app.ad.interstitial.store.FrequencyStore
import app.common.CommonEnv
import app.common.env.prefs.SharedPrefsUtils

open class AdInterstitialApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Record the first launch time only once
        if (FrequencyStore.getLong("CONFIG_FIRST_TIME", 0L) == 0L) {
            val time = System.currentTimeMillis()
            // apply() saves in the background. The check above sees this value on later starts
            // only if FrequencyStore reads this same preferences file.
            SharedPrefsUtils.getSharedPreferences(CommonEnv.getContext(), "ad_interstitial_share").edit()
                .putLong("CONFIG_FIRST_TIME", time)
                .apply()
        }
    }
}
