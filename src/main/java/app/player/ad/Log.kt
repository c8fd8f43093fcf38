package app.player.ad

import app.ad.core.AdLoadCallback
import app.ad.core.AdLoader
import app.ad.core.AdProvider
import app.ad.core.cache.AdCache
import app.util.AppHelper
import app.util.ResourceUtils

/** Starts loading a placement's ads ahead of the screen that shows them (AdCache). */
object Log {

    fun loadAd(placementId: String) {
        val loader = AdCache.loaders[placementId]
            ?: AppHelper.getService(AdProvider::class.java)?.createAdLoader(ResourceUtils.getAppContext(), placementId)
            ?: return
        AdCache.loaders[placementId] = loader
        if (AdCache.loadStates[placementId] == 1 || loader.hasCachedAd()) return
        AdCache.loadStates[placementId] = 1
        loader.setListener(object : AdLoader.AdLoadListener {
            override fun onLoadSuccess() {
                AdCache.loadStates[placementId] = 2
            }

            override fun onLoadError(code: Int, message: String?) {
                AdCache.loadStates[placementId] = 3
            }
        })
        loader.load(object : AdLoadCallback {})
    }
}
