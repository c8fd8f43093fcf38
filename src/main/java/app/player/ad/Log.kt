/*
 * Starts one ad load per placement at a time, keeping the loader in AdCache.loaders and a load
 * state of 1 in AdCache.loadStates while the load runs.
 */
package app.player.ad

import app.ad.core.AdLoader
import app.ad.core.AdProvider
import app.ad.core.cache.AdCache
import app.common.CommonEnv
import app.util.AppHelper

/** Loads a placement's ads into [AdCache], ahead of the screen that shows them. */
object Log {

    @JvmStatic
    fun loadAd(placementId: String) {
        // State 1 means a load is running for this placement, so a second call does nothing.
        if (AdCache.loadStates[placementId] == 1) return
        val loader = AdCache.loaders[placementId]
            ?: AppHelper.getService(AdProvider::class.java).createAdLoader(CommonEnv.appContext, placementId)
            ?: return
        AdCache.loaders[placementId] = loader
        if (loader.isLoaded) return
        // Marked before loading so overlapping calls bail out. The listener resets it to 0 on
        // success or error.
        AdCache.loadStates[placementId] = 1
        loader.setListener(object : AdLoader.AdLoadListener {
            override fun onLoadSuccess() {
                AdCache.loadStates[placementId] = 0
            }

            override fun onLoadError(code: Int, message: String?) {
                AdCache.loadStates[placementId] = 0
            }
        })
        loader.load(null)
    }
}
