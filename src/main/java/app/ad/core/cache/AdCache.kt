package app.ad.core.cache

import app.ad.core.model.AdItem
import app.ad.core.AdLoader

/**
 * The ad loaders started ahead of the screens that show their ads, by placement id, and each
 * placement's load state (1 loading, 2 filled, 3 failed, 0 taken).
 */
object AdCache {
    val loaders = HashMap<String, AdLoader>()
    val loadStates = HashMap<String, Int>()
}

fun AdLoader.isLoaded(): Boolean = hasCachedAd()

fun AdLoader.ad(): AdItem? = pollAd()
