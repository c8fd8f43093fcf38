/*
 * Suppresses ad loads for a price level after repeated empty results. Each request's ext JSON
 * gives its level, high or middle; markNoFill and markError raise a per-level counter in the ad_sp
 * preferences, and when it reaches the remote threshold the counter resets and a skip-until time
 * is stored, which shouldSkipLoad checks against the clock. markFill clears the counter but leaves
 * an active skip window in place. Requests without one of these levels are never counted or
 * skipped.
 */
package app.ad.report

import android.content.SharedPreferences
import app.main.modules.base.support.util.LazyUtils
import app.common.CommonEnv
import app.common.env.prefs.SharedPrefsUtils
import app.host.IConfigReader
import app.host.ISPService
import app.util.AppHelper
import com.dorverel.transfer.feature.ad.mediator.entity.AdRequest
import org.json.JSONObject

object AdSkipGate {

    private val sp: SharedPreferences by LazyUtils.createLazy {
        SharedPrefsUtils.getSharedPreferences(CommonEnv.context, "ad_sp")
    }

    private val config: IConfigReader by LazyUtils.createLazy {
        // Thresholds and durations come from the buss/ad_request remote config.
        AppHelper.getService(ISPService::class.java).getRemoteConfig("buss", "ad_request")
    }

    /**
     * 当前环境是否不需要加载广告
     */
    @JvmStatic
    fun shouldSkipLoad(request: AdRequest?): Boolean {
        val price = priceLevel(request) ?: return false
        // Skipping ends once the stored end time passes; a missing value reads as 0, so the load
        // goes ahead.
        return sp.getLong("${price}_skip_load_end", 0L) > System.currentTimeMillis()
    }

    /**
     * A source of a priced level that fails to fill <price>_max_no_fill times in a row (3 unless
     * the remote config says otherwise) is skipped for <price>_skip_minutes (60).
     */
    @JvmStatic
    fun markNoFill(request: AdRequest?) {
        val price = priceLevel(request) ?: return
        val count = sp.getInt("${price}_no_fill", 0) + 1
        if (count >= config.getInt("${price}_max_no_fill", 3)) {
            // Multiplying by 60_000L makes the product a Long; 60 minutes gives a window of
            // 3,600,000 ms from now. Example: with the default 3, the first two misses store 1 and
            // 2, and the third resets the counter to 0 and starts the window.
            val end = System.currentTimeMillis() + config.getInt("${price}_skip_minutes", 60) * 60_000L
            sp.edit().putInt("${price}_no_fill", 0).putLong("${price}_skip_load_end", end).apply()
        } else {
            sp.edit().putInt("${price}_no_fill", count).apply()
        }
    }

    @JvmStatic
    fun markError(request: AdRequest?) = markNoFill(request)

    @JvmStatic
    fun markFill(request: AdRequest?) {
        val price = priceLevel(request) ?: return
        sp.edit().putInt("${price}_no_fill", 0).apply()
    }

    private fun priceLevel(request: AdRequest?): String? {
        val ext = request?.ext
        // 从扩展 JSON 中读取价格等级
        val price = (if (ext != null && ext.startsWith("{")) {
            try {
                JSONObject(ext).optString("price")
            } catch (e: Exception) {
                AppHelper.logError("JsonParser", "parseJson: ${e.localizedMessage}")
                ""
            }
        } else {
            ""
        }).takeIf { it == "high" || it == "middle" }
        return price
    }
}
