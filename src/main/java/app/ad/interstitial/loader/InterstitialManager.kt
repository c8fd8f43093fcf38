/*
 * Decides whether an interstitial placement may start preloading, and starts the load through a
 * loader from the AdProvider service. prepare runs its gates in a fixed order: the CTR cap, a
 * warm-up of the configured default placement, the placement's current load state, the daily total
 * and per-placement caps, and the is_default flag. Each early exit records a reason in
 * failStatuses and reports false through finishPrepare. Load results come back from
 * PrepareCallback, which calls finishPrepare with the outcome. placementStates, failStatuses and
 * pendingCallbacks are shared by prepare, startLoad, finishPrepare and PrepareCallback.
 */
package app.ad.interstitial.loader

import android.content.Context
import android.os.Looper
import app.ad.core.AdLoadCallback
import app.ad.core.AdLoader
import app.ad.core.AdProvider
import app.ad.ctr.AdCtrController
import app.ad.interstitial.log.InterstitialLogger
import app.ad.interstitial.model.PlacementState
import app.ad.interstitial.store.FrequencyStore
import app.common.CommonEnv
import app.main.modules.base.support.util.LazyUtils
import app.util.AppHelper
import java.util.Calendar

object InterstitialManager {
    /**
     * One state object serves the default placement for every call, whatever default placement id
     * the config currently names.
     */
    val defaultAdBean: PlacementState by LazyUtils.def { PlacementState() }

    private var adProvider: AdProvider? = null

    /**
     * Holds the loader and in-flight flag for each placement id. An entry is created on the first
     * prepare that passes the loading checks, and prepare removes it only when loader creation
     * fails.
     */
    var placementStates = mutableMapOf<String, PlacementState>()
    /**
     * Holds the last prepare outcome string for each placement id. PrepareCallback removes the
     * entry on a successful load.
     */
    var failStatuses = mutableMapOf<String, String>()
    /**
     * One-shot result callbacks keyed by placement id, consumed by finishPrepare.
     */
    var pendingCallbacks = mutableMapOf<String, (Boolean) -> Unit>()

    /**
     * skipCheck bypasses only the daily show caps. The CTR, loading, not-ready and is_default
     * gates still apply.
     */
    fun prepare(placementId: String, skipCheck: Boolean = false) {
        // The shared maps have no locking, so prepare must run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw RuntimeException("it is not ui thread")
        }

        // 检查CTR控制
        val ctrController = AdCtrController
        val ctrConfig = ctrController.readConfig("ad_ctr_control", "ad_ctr_control_value")
        val configClick = ctrConfig.getInt("clicks", 0)
        var skipDueToCtr = false

        // A clicks value of 0 turns the CTR gate off.
        if (configClick != 0) {
            val configCtr = ctrConfig.getDouble("ctr")
            val showCount = ctrController.getTodayShowCount()
            val clickCount = ctrController.getTodayClickCount()
            // With 3 clicks over 50 shows the CTR is 0.06. A config of clicks 3 and ctr 0.05 then
            // meets both conditions, so the placement is skipped.
            val calcCtr = clickCount * 1.0f / showCount

            if (clickCount >= configClick && calcCtr >= configCtr) {
                skipDueToCtr = true
            }
        }

        // This exit sets no failStatuses entry.
        if (skipDueToCtr) {
            InterstitialLogger.logPrepare("skip", placementId)
            finishPrepare(placementId, false)
            return
        }

        // 检查默认广告位
        val defConfig = ctrController.readConfig("ad_placement_control", "ad_default_placement")
        val defPlacementId = defConfig.config.getString("placement", "") ?: ""
        // The default placement warm-up runs alongside the requested placement and does not change
        // prepare's result for it.
        if (defPlacementId.isNotEmpty()) {
            ctrController.updateConfig()
            val totalShow = ctrController.getTodayShowCount()
            val maxShow = ctrController.adjustMaxValue("app_interstitial", AdCtrController.maxShowCount)

            if (totalShow < maxShow) {
                val defAdState = defaultAdBean
                // The warm-up starts when no loader exists yet, or when the existing loader
                // reports ready, and no load is in flight.
                val shouldStart = (defAdState.loader?.isReady() ?: true) && !defAdState.loading
                if (shouldStart) {
                    if (defAdState.loader == null) {
                        val defLoader = createAdLoader(CommonEnv.appContext, defPlacementId)
                        // If no loader can be created, the default state stays empty and the next
                        // prepare tries again.
                        if (defLoader != null) {
                            defLoader.setListener(PrepareCallback(defPlacementId, defAdState))
                            defAdState.loader = defLoader
                            defAdState.loading = true
                            startLoad(defAdState, defPlacementId, null)
                        }
                    } else {
                        defAdState.loading = true
                        startLoad(defAdState, defPlacementId, null)
                    }
                }
            }
        }

        InterstitialLogger.logPrepare("start", placementId)

        // 获取或创建状态
        val state = placementStates[placementId]
        if (state != null) {
            if (state.loading) {
                InterstitialLogger.logPrepare("loading", placementId)
                failStatuses[placementId] = "prepare_loading"
                finishPrepare(placementId, false)
                return
            }

            // A loader that exists but reports not ready ends prepare with false and leaves
            // failStatuses unchanged.
            if (state.loader?.isReady() == false) {
                InterstitialLogger.logPrepare("cache", placementId)
                finishPrepare(placementId, false)
                return
            }
        }

        // The new state is stored before the cap checks run, so a blocked prepare still leaves an
        // empty entry with no loader.
        val newState = state ?: PlacementState().also {
            placementStates[placementId] = it
        }

        if (!skipCheck) {
            var canPrepare = false
            ctrController.updateConfig()
            val totalShowCount = ctrController.getTodayShowCount()
            val maxTotalShow = ctrController.adjustMaxValue("app_interstitial", AdCtrController.maxShowCount)
            val masterControlConfig = ctrController.readConfig("app_ad_control", placementId)
            // Setting skip_master_max to 1 lets this placement ignore the daily total cap.
            val skipMasterCheck = masterControlConfig.getInt("skip_master_max", 0) == 1

            if (skipMasterCheck || totalShowCount < maxTotalShow) {
                val adControlConfig = ctrController.readConfig("app_ad_control", placementId)
                val adShowCount = FrequencyStore.getInt("${placementId}_count", 0)
                val adLastShowTime = FrequencyStore.getLong("${placementId}_cd", 0L)
                val currentTime = System.currentTimeMillis()

                // The stored count applies only if the last show fell on today's calendar date, in
                // the default time zone. With no stored time (0), the date is in 1970, so the
                // count resets to 0.
                var dailyReset = adShowCount
                val lastShowDate = Calendar.getInstance()
                lastShowDate.timeInMillis = adLastShowTime
                val lastYear = lastShowDate.get(Calendar.YEAR)
                val lastMonth = lastShowDate.get(Calendar.MONTH)
                val lastDay = lastShowDate.get(Calendar.DAY_OF_MONTH)

                val currentDate = Calendar.getInstance()
                currentDate.timeInMillis = currentTime
                val currentYear = currentDate.get(Calendar.YEAR)
                val currentMonth = currentDate.get(Calendar.MONTH)
                val currentDay = currentDate.get(Calendar.DAY_OF_MONTH)

                if (lastYear != currentYear || lastMonth != currentMonth || lastDay != currentDay) {
                    dailyReset = 0
                }

                // New and old users read different per-placement caps. The default config's subMax
                // is used when the key is absent.
                val maxForUser = if (AdCtrController.isNewUser) "max_new" else "max_old"
                val defaultMax = AdCtrController.defaultConfig.subMax
                val maxSubShow = ctrController.adjustMaxValue(placementId, adControlConfig.getInt(maxForUser, defaultMax))

                // For example, a cap of 3 blocks the placement when 3 shows were already stored
                // today.
                if (dailyReset >= maxSubShow) {
                    InterstitialLogger.logEvent("ad_interstitial_prepare", "block", placementId, "sub_max")
                } else {
                    canPrepare = true
                }
            } else {
                InterstitialLogger.logEvent("ad_interstitial_prepare", "block", placementId, "master_max")
            }

            if (!canPrepare) {
                failStatuses[placementId] = "prepare_fail"
                finishPrepare(placementId, false)
                return
            }
        }

        // 检查是否为默认广告位
        val adConfig = ctrController.readConfig("app_ad_control", placementId)
        var isDefAdId = adConfig.config.getBoolean("is_default", false)
        // Placements flagged is_default are not loaded here and are marked replace_with_default.
        if (isDefAdId) {
            InterstitialLogger.logPrepare("replace", placementId)
            failStatuses[placementId] = "replace_with_default"
            finishPrepare(placementId, false)
            return
        }

        // 创建加载器并开始加载
        if (newState.loader == null) {
            val loader = createAdLoader(CommonEnv.appContext, placementId)
            if (loader == null) {
                failStatuses[placementId] = "prepare_noexist"
                InterstitialLogger.logPrepare("fail", placementId, "create_fail")
                // Dropping the state lets the next prepare retry loader creation from scratch.
                placementStates.remove(placementId)
                finishPrepare(placementId, false)
                return
            }

            loader.setListener(PrepareCallback(placementId, newState))
            newState.loader = loader
        }

        // The loading flag and status are set before startLoad, because startLoad can report
        // failure synchronously and clear the flag.
        newState.loading = true
        failStatuses[placementId] = "prepare_loading"
        startLoad(newState, placementId, null)
    }

    /**
     * Loads only when the loader reports ready. Otherwise it clears loading and reports false. If
     * the state has no loader, the call does nothing.
     */
    private fun startLoad(state: PlacementState, placementId: String, callback: AdLoadCallback?) {
        InterstitialLogger.logPrepare("start_load", placementId)

        state.loader?.let { loader ->
            if (loader.isReady()) {
                // PrepareCallback reads this start time to log the load duration.
                state.loadStartTime = System.currentTimeMillis()
                loader.load(callback)
            } else {
                state.loading = false
                finishPrepare(placementId, false)
            }
        }
    }

    /**
     * Does nothing if no callback is registered. Removing the callback before invoking it means a
     * callback registered during the invocation is kept for the next result.
     */
    fun finishPrepare(placementId: String, success: Boolean) {
        pendingCallbacks[placementId]?.let { callback ->
            pendingCallbacks.remove(placementId)
            callback.invoke(success)
        }
    }

    /**
     * The provider is looked up once and cached after it is found. While the lookup returns null
     * it is retried on each call, and the method returns null.
     */
    fun createAdLoader(context: Context, placementId: String): AdLoader? {
        if (adProvider == null) {
            adProvider = AppHelper.getService(AdProvider::class.java)
        }
        return adProvider?.createAdLoader(context, placementId)
    }
}
