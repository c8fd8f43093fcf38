/*
 * Load listener bound to one placement and its state object. On success it clears the in-flight
 * flag and the failure status, then reports true through InterstitialManager.finishPrepare. On
 * error it marks the placement prepare_nofill and reports false.
 */
package app.ad.interstitial.loader

import app.ad.core.AdLoader
import app.ad.interstitial.log.InterstitialLogger
import app.ad.interstitial.model.PlacementState

class PrepareCallback(
    private val placementId: String,
    private val placementState: PlacementState
) : AdLoader.AdLoadListener {
    override fun onLoadSuccess() {
        InterstitialLogger.logPrepare("suc", placementId, startTime = placementState.loadStartTime)
        placementState.loading = false
        InterstitialManager.failStatuses.remove(placementId)
        InterstitialManager.finishPrepare(placementId, true)
    }

    /**
     * The error code and message are not recorded.
     */
    override fun onLoadError(errorCode: Int, errorMsg: String) {
        placementState.loading = false
        InterstitialManager.failStatuses[placementId] = "prepare_nofill"
        InterstitialLogger.logPrepare("fail", placementId, "load_fail", placementState.loadStartTime)
        InterstitialManager.finishPrepare(placementId, false)
    }
}
