/*
 * Receives one adapter's load result for a single request and updates the skip gate's record for
 * that request. It reports the fill check and the per-request outcome, timed from the request's
 * own start, then hands the ad or null to the loader's callback.
 */
package app.ad.parallel

import app.ad.core.adapter.AdAdapter
import app.ad.core.model.AdItem
import app.ad.report.AdReporter
import app.ad.report.AdSkipGate
import com.dorverel.transfer.feature.ad.mediator.entity.AdRequest

class AdRequestListener(
    private val loader: AdLoaderParallel,
    private val index: Int,
    private val adRequest: AdRequest,
    private val startTime: Long,
    private val callback: (AdItem?) -> Unit
) : AdAdapter.LoadListener {
    
    /**
     * A load that completes without an ad counts as no fill and is reported with code 3, the same
     * as an error.
     */
    override fun onAdLoaded(adItem: AdItem?) {
        if (adItem == null) {
            AdSkipGate.markNoFill(adRequest)
            AdReporter.reportCheckFill(adRequest.unitid, 0, "ad")
            AdReporter.reportFail(loader.adPlacement, adRequest.unitid, 3, loader.configVer, loader.requestId, startTime, adRequest.platform)
            callback(null)
        } else {
            AdSkipGate.markFill(adRequest)
            AdReporter.reportCheckFill(adRequest.unitid, 1, "ad")
            AdReporter.reportSuccess(loader.adPlacement, adRequest.unitid, loader.configVer, loader.requestId, startTime, null, adRequest.platform)
            callback(adItem)
        }
    }
    
    /**
     * An error marks the gate as an error rather than a no fill, but it is reported the same way.
     */
    override fun onAdError(errorCode: Int, errorMsg: String?) {
        AdSkipGate.markError(adRequest)
        AdReporter.reportCheckFill(adRequest.unitid, 0, "ad")
        AdReporter.reportFail(loader.adPlacement, adRequest.unitid, 3, loader.configVer, loader.requestId, startTime, adRequest.platform)
        callback(null)
    }
}
